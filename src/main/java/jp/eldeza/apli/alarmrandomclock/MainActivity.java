/*
 * Keeps alarm times in shared preferences under indexed keys hour, minute and status with planMax
 * as the count, and lists them with a delete button per row and an add button. Every add or delete
 * rewrites the keys, rebuilds the list and re-runs StartReceiver so the repeating check matches
 * the plans. When timeupFlg is set as the screen is created, startAlarm reads SendPlanNum, marks
 * those plans past, clears the flag, shows the due times and loops a random sound. stopAlarm ends
 * the sound and hides the alarm views.
 */
package jp.eldeza.apli.alarmrandomclock;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Random;

/**
 * The plan list, and the alarm screen when MainService has set timeupFlg: one of the fifty sounds,
 * picked at random, loops until the stop button is pressed.
 */
public class MainActivity extends Activity {

	/**
	 * Order carries no meaning: startAlarm draws an index from 0 to length minus one, each with
	 * equal chance.
	 */
	private static final int[] SOUNDS = {
			R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5,
			R.raw.sound6, R.raw.sound7, R.raw.sound8, R.raw.sound9, R.raw.sound10,
			R.raw.sound11, R.raw.sound12, R.raw.sound13, R.raw.sound14, R.raw.sound15,
			R.raw.sound16, R.raw.sound17, R.raw.sound18, R.raw.sound19, R.raw.sound20,
			R.raw.sound21, R.raw.sound22, R.raw.sound23, R.raw.sound24, R.raw.sound25,
			R.raw.sound26, R.raw.sound27, R.raw.sound28, R.raw.sound29, R.raw.sound30,
			R.raw.sound31, R.raw.sound32, R.raw.sound33, R.raw.sound34, R.raw.sound35,
			R.raw.sound36, R.raw.sound37, R.raw.sound38, R.raw.sound39, R.raw.sound40,
			R.raw.sound41, R.raw.sound42, R.raw.sound43, R.raw.sound44, R.raw.sound45,
			R.raw.sound46, R.raw.sound47, R.raw.sound48, R.raw.sound49, R.raw.sound50 };

	// 鳴っている間: ロック画面の上に出し、画面を点けて消さない(MainServiceのロックは起動要求の間だけ)
	private static final int ALARM_FLAGS = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
			| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

	/**
	 * Same file and mode that the service side reads and writes, which is how timeupFlg and
	 * SendPlanNum reach this screen.
	 */
	private SharedPreferences prefs = null;
	/**
	 * Backing list of the adapter; showPlans refills this same object in place, so the adapter
	 * keeps seeing it.
	 */
	private ArrayList<String> plans = new ArrayList<String>();
	private ArrayAdapter<String> adapter = null;
	/**
	 * Set only between startAlarm and stopAlarm.
	 */
	private MediaPlayer player = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		prefs = getApplicationContext().getSharedPreferences("alarmrandomclock", Context.MODE_MULTI_PROCESS);

		// 予定一覧: 1行に時刻と削除ボタン
		adapter = new ArrayAdapter<String>(this, R.layout.listview, R.id.tvPlan, plans) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.findViewById(R.id.btnDel).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						deletePlan(position);
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.lvPlan)).setAdapter(adapter);
		// Must follow setAdapter, since showPlans ends with notifyDataSetChanged on the adapter.
		showPlans();

		// 予定の追加: 時と分を選ぶ
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens at 07:00 in 24-hour mode, and addPlan runs only when a time is
				// confirmed.
				new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						addPlan(hour, minute);
					}
				}, 7, 0, true).show();
			}
		});

		findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopAlarm();
			}
		});

		// MainServiceから起動された時だけ鳴らす
		if (prefs.getBoolean("timeupFlg", false)) {
			startAlarm();
		}
	}

	private void startAlarm() {
		SharedPreferences.Editor editor = prefs.edit();
		String times = "";
		// SendPlanNum の n は prefs の n-1 番
		for (String num : prefs.getString("SendPlanNum", "").split(",")) {
			// For "1,3" this gives indices 0 and 2, so status0 and status2 become past and times
			// gets two lines.
			int i = Integer.parseInt(num) - 1;
			times += planTime(i) + "\n";
			editor.putInt("status" + i, PlanDate.STATUS_PAST);
		}
		// 次の判定(15秒後)で再び開かないように
		editor.putBoolean("timeupFlg", false);
		// commit writes synchronously, so the cleared flag is stored before the sound starts.
		editor.commit();

		// The same flags are cleared in stopAlarm, so the screen only forces itself over the lock
		// while the sound plays.
		getWindow().addFlags(ALARM_FLAGS);
		TextView tv = findViewById(R.id.TextView01);
		// trim drops the newline after the last time, giving for example "06:30\n06:45".
		tv.setText(times.trim());
		tv.setVisibility(View.VISIBLE);
		findViewById(R.id.btnStop).setVisibility(View.VISIBLE);

		// 50曲からランダムに選んで繰り返し鳴らす
		player = MediaPlayer.create(this, SOUNDS[new Random().nextInt(SOUNDS.length)]);
		player.setLooping(true);
		player.start();
	}

	/**
	 * Expects the player that startAlarm created; the plan list is left as it is.
	 */
	private void stopAlarm() {
		player.stop();
		player.release();
		player = null;
		getWindow().clearFlags(ALARM_FLAGS);
		findViewById(R.id.TextView01).setVisibility(View.GONE);
		findViewById(R.id.btnStop).setVisibility(View.GONE);
	}

	/**
	 * Appends at index planMax and then raises the count: with planMax 2 it writes hour2, minute2
	 * and status2, then stores planMax 3.
	 */
	private void addPlan(int hour, int minute) {
		int planMax = prefs.getInt("planMax", 0);
		prefs.edit()
				.putInt("hour" + planMax, hour)
				.putInt("minute" + planMax, minute)
				.putInt("status" + planMax, PlanDate.STATUS_STILL)
				.putInt("planMax", planMax + 1)
				.commit();
		planChanged();
	}

	/**
	 * Moves each later plan down one slot: deleting index 0 of three copies slot 1 to 0 and slot 2
	 * to 1, then stores planMax 2. The old last slot keeps its keys but lies past planMax, so it
	 * is not read.
	 */
	private void deletePlan(int index) {
		int planMax = prefs.getInt("planMax", 0);
		SharedPreferences.Editor editor = prefs.edit();
		// 後ろの予定を1つずつ詰める
		for (int i = index; i < planMax - 1; i++) {
			for (String key : new String[] { "hour", "minute", "status" }) {
				editor.putInt(key + i, prefs.getInt(key + (i + 1), -1));
			}
		}
		editor.putInt("planMax", planMax - 1);
		editor.commit();
		planChanged();
	}

	/**
	 * The repeating check is armed the way a reboot does. With no plans left, StartReceiver arms
	 * nothing and MainService's next run cancels the alarm.
	 */
	private void planChanged() {
		showPlans();
		new StartReceiver().onReceive(this, new Intent(this, StartReceiver.class));
	}

	/**
	 * Rebuilds the rows from slots 0 to planMax minus one, each in planTime form.
	 */
	private void showPlans() {
		plans.clear();
		int planMax = prefs.getInt("planMax", 0);
		for (int i = 0; i < planMax; i++) {
			plans.add(planTime(i));
		}
		adapter.notifyDataSetChanged();
	}

	private String planTime(int i) {
		// Zero-padded: hour 7 and minute 5 give "07:05", and a missing key reads as 0.
		return String.format("%02d:%02d", prefs.getInt("hour" + i, 0), prefs.getInt("minute" + i, 0));
	}
}
