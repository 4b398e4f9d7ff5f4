/*
 * Schedules the repeating alarm that starts MainService when a broadcast arrives and at least one
 * plan is stored.
 */
package jp.eldeza.apli.alarmrandomclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // 変数初期化
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("alarmrandomclock",Context.MODE_MULTI_PROCESS);
        // 再起動後の処理 起動(15秒毎に判定だけしにいく)
        int planMax = prefs.getInt("planMax", 0);
        // With planMax 0 nothing is scheduled, matching MainService, which cancels the alarm and
        // stops when it finds no plans.
        if (planMax > 0) {
            Intent intfo = new Intent(context, MainService.class);
            // MainServiceがcancelするIntentと同じにする(setPackageも揃えないと別物になる)
            intfo.setPackage("jp.eldeza.apli.alarmrandomclock");
            // Request code, flags and intent match MainService's, so this is the PendingIntent
            // MainService cancels; the alarm uses RTC_WAKEUP, fires first now and repeats every
            // 15000 ms, and being inexact the system may shift each delivery.
            PendingIntent pendingIntent = PendingIntent.getService(context, -1, intfo, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 15秒毎に起動されるように設定
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 15000L, pendingIntent);
        }

    }
}
