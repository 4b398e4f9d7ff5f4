/*
 * Checks StartReceiver and MainService through the boot broadcast, the shadow AlarmManager and the
 * intent saved in the alarm's PendingIntent. The static helpers prefs, storePlans, alarms and
 * armedCheck are shared with MainActivityTest. setUp fixes the clock so plan times built from the
 * current hour stay within today. Each case boots, optionally runs the check once by hand, and
 * reads the flags, SendPlanNum and statuses that the service wrote back.
 */
package jp.eldeza.apli.alarmrandomclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowService;

/** StartReceiver and MainService, joined by the boot broadcast and the alarm's intent. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = prefs();

	/** The clock reads about noon, so an hour ahead or behind stays today. */
	@Before
	public void setUp() throws InterruptedException {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Offsets the zone so local time is noon: UTC hour 3 gives GMT+9 and UTC hour 20 gives
		// GMT-8, so the current hour plus one is still a valid hour today.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
		// a plan due this minute stays due through the test
		while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
			Thread.sleep(500);
		}
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("alarmrandomclock", Context.MODE_MULTI_PROCESS);
	}

	/** Stores plans given as hour, minute, status triples. */
	static void storePlans(int... plans) {
		// planMax is the number of whole triples; storePlans with no arguments stores planMax 0
		// and leaves older slot keys unread.
		SharedPreferences.Editor editor = prefs().edit().putInt("planMax", plans.length / 3);
		for (int i = 0; i < plans.length / 3; i++) {
			editor.putInt("hour" + i, plans[3 * i]).putInt("minute" + i, plans[3 * i + 1]).putInt("status" + i, plans[3 * i + 2]);
		}
		editor.commit();
	}

	static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The one alarm armed: RTC_WAKEUP every 15 s, starting MainService. */
	static ScheduledAlarm armedCheck() {
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(15000L, alarm.interval);
		assertEquals(MainService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to StartReceiver before the alarms are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs MainService with the intent of the alarm that the boot armed. */
	private ShadowService runCheck(ScheduledAlarm alarm) {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// Creates the service and delivers the alarm's own intent with flags 0 and start id 1.
		return shadowOf(Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get());
	}

	@Test
	public void bootArmsTheCheckOnlyWithPlans() {
		boot();
		assertTrue(alarms().isEmpty());

		storePlans(7, 0, PlanDate.STATUS_STILL);
		boot();
		armedCheck();
	}

	@Test
	public void duePlansOpenTheAlarmScreen() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// The first and third plans are due this minute and the second is an hour ahead, so
		// SendPlanNum should read "1,3".
		storePlans(hour, minute, PlanDate.STATUS_STILL,
				hour + 1, minute, PlanDate.STATUS_STILL,
				hour, minute, PlanDate.STATUS_STILL);

		boot();
		ShadowService service = runCheck(armedCheck());

		assertEquals("service", service.getLastForegroundNotification().getChannelId());
		assertTrue(prefs.getBoolean("heartbeatFlg", false));
		assertTrue(prefs.getBoolean("timeupFlg", false));
		assertEquals("1,3", prefs.getString("SendPlanNum", ""));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void noPlansCancelTheCheckAndStopTheService() {
		storePlans(7, 0, PlanDate.STATUS_STILL);
		boot();
		ScheduledAlarm alarm = armedCheck();
		// Emptied after arming, so the next run of the check finds no plans.
		storePlans();

		ShadowService service = runCheck(alarm);

		assertFalse(prefs.getBoolean("heartbeatFlg", true));
		assertTrue(alarms().isEmpty());
		assertTrue(service.isStoppedBySelf());
	}

	@Test
	public void pastPlanStillAheadTodayIsWrittenBackAsStill() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// A past plan an hour ahead today is written back as still and does not raise timeupFlg.
		storePlans(hour + 1, 0, PlanDate.STATUS_PAST);

		boot();
		runCheck(armedCheck());

		assertEquals(PlanDate.STATUS_STILL, prefs.getInt("status0", -1));
		assertFalse(prefs.getBoolean("timeupFlg", false));
	}
}
