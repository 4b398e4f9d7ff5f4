/*
 * Drives MainActivity in Robolectric against the preference file the app uses, seeding plans with
 * MainServiceTest's helpers and checking both the rows shown and the stored keys. The cases cover
 * listing, adding through the time picker, deleting with later plans moving down, and the alarm
 * path, where timeupFlg and SendPlanNum are preset to match what MainService leaves. Playback runs
 * on ShadowMediaPlayer, with media info registered for every sound and a create listener recording
 * each player the activity makes.
 */
package jp.eldeza.apli.alarmrandomclock;

import static jp.eldeza.apli.alarmrandomclock.MainServiceTest.armedCheck;
import static jp.eldeza.apli.alarmrandomclock.MainServiceTest.prefs;
import static jp.eldeza.apli.alarmrandomclock.MainServiceTest.storePlans;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final SharedPreferences prefs = prefs();

	/**
	 * setup runs onCreate, so plans and timeupFlg must be stored before this call.
	 */
	private MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The row's view, as the list shows it. */
	private View row(MainActivity activity, int position) {
		ListView list = activity.findViewById(R.id.lvPlan);
		// A null convertView makes a fresh row with the delete listener bound for that position.
		return list.getAdapter().getView(position, null, list);
	}

	/** Plan i in prefs, as "hour:minute:status". */
	private void assertPlan(int i, int hour, int minute, int status) {
		// Compared as one string so a failure shows all three fields, and a missing key shows as
		// -1.
		assertEquals(hour + ":" + minute + ":" + status,
				prefs.getInt("hour" + i, -1) + ":" + prefs.getInt("minute" + i, -1) + ":" + prefs.getInt("status" + i, -1));
	}

	private String rowTime(MainActivity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.tvPlan)).getText().toString();
	}

	@Test
	public void showsTheStoredPlans() {
		storePlans(7, 5, PlanDate.STATUS_STILL, 21, 30, PlanDate.STATUS_PAST);
		MainActivity activity = open();

		assertEquals(2, ((ListView) activity.findViewById(R.id.lvPlan)).getAdapter().getCount());
		assertEquals("07:05", rowTime(activity, 0));
		assertEquals("21:30", rowTime(activity, 1));
		assertEquals(View.GONE, activity.findViewById(R.id.btnStop).getVisibility());
	}

	@Test
	public void addingPlansStoresThemAndArmsTheCheck() {
		MainActivity activity = open();
		for (int[] time : new int[][] { { 6, 45 }, { 22, 10 } }) {
			activity.findViewById(R.id.btnAdd).performClick();
			TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateTime(time[0], time[1]);
			// The positive button makes the dialog call onTimeSet, which adds the plan.
			dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}

		assertEquals(2, prefs.getInt("planMax", 0));
		assertPlan(0, 6, 45, PlanDate.STATUS_STILL);
		assertPlan(1, 22, 10, PlanDate.STATUS_STILL);
		assertEquals("22:10", rowTime(activity, 1));
		// Checks that planChanged armed exactly one repeating alarm.
		armedCheck();
	}

	@Test
	public void deletingTheFirstPlanMovesTheOthersDown() {
		storePlans(6, 0, PlanDate.STATUS_STILL, 7, 15, PlanDate.STATUS_PAST, 8, 30, PlanDate.STATUS_STILL);
		MainActivity activity = open();

		row(activity, 0).findViewById(R.id.btnDel).performClick();

		assertEquals(2, prefs.getInt("planMax", 0));
		// The status moves with the time, so the past plan stays past at its new slot.
		assertPlan(0, 7, 15, PlanDate.STATUS_PAST);
		assertPlan(1, 8, 30, PlanDate.STATUS_STILL);
		assertEquals("07:15", rowTime(activity, 0));
	}

	/**
	 * Copy of the screen's private flag set.
	 */
	private static final int ALARM_FLAGS =
			LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON;

	/** The alarm's window flags that are set. */
	private int alarmFlags(MainActivity activity) {
		// Masks out all other window flags, so 0 means none of the alarm flags is set.
		return activity.getWindow().getAttributes().flags & ALARM_FLAGS;
	}

	/**
	 * JUnit makes a new instance per test, so this starts empty in each one.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** Opens the screen as MainService leaves plans 1 and 3 of three due. */
	private MainActivity openAlarm() throws Exception {
		List<Integer> sounds = new ArrayList<Integer>();
		for (int n = 1; n <= 50; n++) {
			// Reads each R.raw field by reflection; a missing sound fails with
			// NoSuchFieldException.
			int sound = R.raw.class.getField("sound" + n).getInt(null);
			sounds.add(sound);
			// The shadow player can only prepare sources that have media info, here 1000 ms long
			// with no preparation delay, and the key uses the android.resource form that
			// MediaPlayer.create builds for a raw resource.
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://jp.eldeza.apli.alarmrandomclock/" + sound),
					new MediaInfo(1000, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		storePlans(6, 30, PlanDate.STATUS_STILL, 7, 0, PlanDate.STATUS_STILL, 6, 45, PlanDate.STATUS_STILL);
		// The numbers are 1-based, so plans at indices 0 and 2 (06:30 and 06:45) are due and the
		// 07:00 plan is not.
		prefs.edit().putBoolean("timeupFlg", true).putString("SendPlanNum", "1,3").commit();

		MainActivity activity = open();
		// Exactly one player means only one sound was created.
		assertEquals(1, players.size());
		assertTrue(sounds.contains(shadowOf(players.get(0)).getSourceResId()));
		return activity;
	}

	@Test
	public void alarmPlaysARandomSoundAndMarksThePlansPast() throws Exception {
		MainActivity activity = openAlarm();

		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(players.get(0).isLooping());
		assertEquals("06:30\n06:45", ((TextView) activity.findViewById(R.id.TextView01)).getText().toString());
		assertEquals(PlanDate.STATUS_PAST, prefs.getInt("status0", -1));
		assertEquals(PlanDate.STATUS_STILL, prefs.getInt("status1", -1));
		assertEquals(PlanDate.STATUS_PAST, prefs.getInt("status2", -1));
		assertFalse(prefs.getBoolean("timeupFlg", true));
		// MainService's locks end with its start call: the screen itself shows over the lock and stays lit
		assertEquals(ALARM_FLAGS, alarmFlags(activity));
	}

	@Test
	public void stopEndsTheSound() throws Exception {
		MainActivity activity = openAlarm();

		activity.findViewById(R.id.btnStop).performClick();

		// END is the shadow state after release.
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		assertEquals(View.GONE, activity.findViewById(R.id.TextView01).getVisibility());
		assertEquals(0, alarmFlags(activity));
		// All three plans are still listed, since the alarm only changes their statuses.
		assertEquals(3, ((ListView) activity.findViewById(R.id.lvPlan)).getAdapter().getCount());
	}
}
