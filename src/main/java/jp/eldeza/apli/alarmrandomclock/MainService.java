/*
 * Runs the alarm check each time the service is started, whether by the repeating alarm that
 * StartReceiver schedules or otherwise. onStartCommand puts the service in the foreground and
 * calls process. process reads the plan count and plans from the "alarmrandomclock" preferences
 * and marks every STATUS_STILL plan whose moment falls within the minute starting at its scheduled
 * time. It also saves back any STATUS_PAST plan that lies ahead again. When plans are due it
 * stores their 1-based numbers under SendPlanNum, sets timeupFlg and starts MainActivity with the
 * screen woken and the keyguard disabled; with no plans stored it clears heartbeatFlg, cancels the
 * repeating alarm and stops itself.
 */
package jp.eldeza.apli.alarmrandomclock;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class MainService extends IntentService {

    /**
     * Holds the 1-based numbers of the plans found due in the current process call; it is rebuilt
     * at the start of each pass and cleared once joined into SendPlanNum.
     */
    private ArrayList<Integer> planDatesNum = null;
    private Intent activity = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    private int planMax = 0;
    /**
     * Index 0 always holds null, so the first stored plan (keys ending in 0) sits at index 1;
     * saveData relies on this offset when writing back.
     */
    private ArrayList<PlanDate> planDates = null;
    private PendingIntent pendingIntent = null;
    private PowerManager.WakeLock wakelock;
    private KeyguardManager.KeyguardLock keylock;
    private Context context = null;
    /**
     * Only the array's identity matters here: it is the monitor guarding planDates, and its
     * elements are never read.
     */
    private int[] planLock = new int[10];

    public MainService() {
        super("AlarmRandomClockService");
    }

    /**
     * onStartCommand below is overridden without calling super, so starts do not reach this method
     * through IntentService's worker queue; process runs from onStartCommand instead.
     */
    protected void onHandleIntent(Intent intent) {
        process();
    }

    public void onCreate() {

        super.onCreate();
    }

    /**
     * Runs on the main thread: promotes the service to the foreground with a silent,
     * low-importance notification before the check, then runs process synchronously.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 常駐Notification実装
        NotificationManager mNM = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // チャンネルを作成
        NotificationChannel mChannel = new NotificationChannel(
                "service", "目覚ましランダムアラーム", NotificationManager.IMPORTANCE_LOW);
        // 備考説明
        mChannel.setDescription("");
        //サウンドの設定
        mChannel.setSound(null,null);
        // ライトをつけるかどうか
        mChannel.enableLights(false);
        // ライトの色（指定があるときのみ
        mChannel.setLightColor(Color.BLUE);
        // バイブするかどうか
        mChannel.enableVibration(false);
        // 作成
        if (mNM != null) {
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every start is harmless.
            mNM.createNotificationChannel(mChannel);
            // 通知して実行IDで保存
            Notification notification = new Notification.Builder(getApplicationContext(), "service")
                    .setContentTitle("目覚ましランダムアラーム")
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .setContentText("アプリを開始しました")
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // The service goes to the foreground only when the NotificationManager was obtained;
            // notification id 1 is reused, so each start replaces the same notification.
            startForeground(1, notification);
        }

        // 実処理
        process();

        // 再起動なし・再送なし
        return Service.START_NOT_STICKY;
    }

    /**
     * Order matters: prefs and editor must exist before anything else, and planMax must be read
     * before reloadData, which loops up to it.
     */
    public void process() {

        // Context取得
        context = getApplicationContext();

        // 変数初期化
        prefs = getApplicationContext().getSharedPreferences("alarmrandomclock",Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();

        //////////////////////////////////////
        // 定期実行用のインテント
        //////////////////////////////////////
        // インテント設定
        Intent intfo = new Intent(context, MainService.class);
        intfo.setPackage("jp.eldeza.apli.alarmrandomclock");


        // だれを起動させるのか
        pendingIntent = PendingIntent.getService(context, -1, intfo, PendingIntent.FLAG_UPDATE_CURRENT);

        // アラームマネージャー取得
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        //////////////////////////////////////
        // 個別データ確認
        //////////////////////////////////////
        // 予定数を取り出す
        planMax = prefs.getInt("planMax", 0);
        // With no plans, the service shuts down both itself and the repeating alarm; StartReceiver
        // schedules the alarm again only on a later broadcast while planMax is above 0.
        if (planMax == 0) {
            // ハートビートフラグをオフに
            editor.putBoolean("heartbeatFlg", false);
            editor.commit();
            // 動作停止
            am.cancel(pendingIntent);
            this.stopSelf();
            return;
        } else {
            // データを引き出す
            reloadData();
        }

        // 現在の時刻を取得→オブジェクト型にして日付比較できるようにする
        Calendar nowCal = Calendar.getInstance();

        boolean updateFlg = false;
        boolean doFlg = false;
        // planNum is advanced only for non-null entries, so the null at index 0 uses no number and
        // the first stored plan is plan 1.
        int planNum = 1;

        planDatesNum = new ArrayList<Integer>();
        // planLock is held here and in reloadData, which replaces planDates.
        synchronized (planLock) {
            // ハートビートフラグをオンに
            editor.putBoolean("heartbeatFlg", true);
            editor.commit();

            // 取り出した各予定について実行してよいかを判定
            Calendar planDate = null;
            Calendar planDateLimit = null;

            for (PlanDate date : planDates) {

                // データ整理
                if (date == null) {
                    continue;
                }

                planDate = date.getCalendar();
                int planDateYear = date.getCalendar().get(Calendar.YEAR);
                int planDateMonth = date.getCalendar().get(Calendar.MONTH);
                int planDateDay = date.getCalendar().get(Calendar.DAY_OF_MONTH);
                int planDateHour = date.getCalendar().get(Calendar.HOUR_OF_DAY);
                int planDateMinute = date.getCalendar().get(Calendar.MINUTE);
                int planDateSec = date.getCalendar().get(Calendar.SECOND);

                // The limit is the plan moment plus one minute, so a plan at 07:00:00 has the
                // window 07:00:00 to 07:01:00.
                planDateLimit = Calendar.getInstance();
                planDateLimit.set(planDateYear, planDateMonth, planDateDay, planDateHour, planDateMinute, planDateSec);
                planDateLimit.add(Calendar.MINUTE, 1); // 実行条件有効時間設定

                // Calendar.compareTo returns only -1, 0 or 1, so "!= 1" means not after now and
                // "!= -1" means not before now; the plan is due when now lies inside its window,
                // ends included. Example: plan 07:00, now 07:00:40 gives 07:00 <= 07:00:40 <=
                // 07:01, so it is due.
                if (date.getStatus() == PlanDate.STATUS_STILL
                        && planDate.compareTo(nowCal) != 1
                        && planDateLimit.compareTo(nowCal) != -1) {
                    doFlg = true;
                    planDatesNum.add(planNum);
                } else if (date.getStatus() == PlanDate.STATUS_PAST
                        && planDate.compareTo(nowCal) == 1
                        && planDateLimit.compareTo(nowCal) == 1) {
                    // A STATUS_PAST plan whose moment and window both lie after now is ahead
                    // again, so it returns to STATUS_STILL; the list is saved only once, after the
                    // loop.
                    date.setStatus(PlanDate.STATUS_STILL);
                    updateFlg = true;
                }
                planNum++;
            }
            if (updateFlg == true) {
                this.saveData();
            }
        }

        // Activityに予定番号を送る
        if (doFlg) {
            // wakeLock
            PowerManager pm = (PowerManager)this.getSystemService(POWER_SERVICE);
           // Turns the screen on (dim) so the alarm screen can be seen; ON_AFTER_RELEASE keeps it
           // on a little longer after release.
           wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK    |
                                                      PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                                      PowerManager.ON_AFTER_RELEASE
                                                      , "alarmrandomclock:disableLock");
            wakelock.acquire();
            // keylock
            KeyguardManager km = (KeyguardManager)this.getSystemService(KEYGUARD_SERVICE);
            keylock = km.newKeyguardLock("disableLock");
            keylock.disableKeyguard();

            // Joins the due plan numbers with commas, e.g. plans 1 and 3 give "1,3"; the
            // empty-string check places a comma only between entries.
            String SendPlanNum = "";
            // 予定のIDを送る
            for (Iterator<Integer> i = planDatesNum.iterator(); i.hasNext();) {
                if(!"".equals(SendPlanNum))SendPlanNum += ",";
                SendPlanNum += ( i.next().toString() );
            }
            planDatesNum.clear();
            // フラグをオンにしておく
            editor.putBoolean("timeupFlg", true);
            editor.putString("SendPlanNum", SendPlanNum);
            // commit writes synchronously, so both values are stored before the activity is
            // launched.
            editor.commit();

            // 目覚まし時計実行
            activity = new Intent(context, MainActivity.class);
            activity.setPackage("jp.eldeza.apli.alarmrandomclock");
            // NEW_TASK is needed to start an activity from a non-activity context; if MainActivity
            // already exists in the task, CLEAR_TOP finishes the activities above it instead of
            // stacking another copy.
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            System.gc();
            context.startActivity(activity);

            // startActivity returns without waiting for the activity, so both locks cover only the
            // start request. MainActivity then shows over the lock screen and keeps the screen on
            // while it rings.
            wakelock.release();
            keylock.reenableKeyguard();
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rewrites planMax and every hour/minute/status key from planDates, skipping the null at index
     * 0: list index i+1 goes to keys ending in i, so null plus two plans writes planMax 2 and keys
     * 0 and 1. Keys past the new count are left as they are. It is called with planLock held.
     */
    private void saveData() {

        int j = 0;
        planMax = planDates.size() - 1;
        editor.putInt("planMax", planMax);
        for (int i = 0; i < planDates.size() - 1; i++) {
            editor.putInt("hour" + i, planDates.get(j + 1).getHour());
            editor.putInt("minute" + i, planDates.get(j + 1).getMinute());
            editor.putInt("status" + i, planDates.get(j + 1).getStatus());
            j++;
        }
        editor.commit();

    }

    /**
     * Rebuilds planDates from keys 0 to planMax-1; missing keys read as -1. Each PlanDate already
     * places its moment today or tomorrow. A plan whose constructor throws is printed and left
     * out, so later plans move up one place.
     */
    public void reloadData() {

        synchronized (planLock) {
            // データ領域新規確保
            planDates = new ArrayList<PlanDate>();

            // null:0行目に設定
            planDates.add(null);

            // 予定の日にちと時分を取り出す
            for (int count = 0; count < planMax; count++) {
                try {

                    prefs = getApplicationContext().getSharedPreferences("alarmrandomclock",Context.MODE_MULTI_PROCESS);

                    PlanDate PDate = new PlanDate(prefs.getInt("hour" + count, -1),
                                        prefs.getInt("minute" + count, -1),
                                        prefs.getInt("status" + count, -1));

                    planDates.add(PDate);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true requests onRebind for later binds, which does nothing here.
        return true;
    }

}
