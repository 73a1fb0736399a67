package com.quararex.recommend.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * An hourly broadcast to the receiver class, also while the app sleeps.
 */
public final class RecommendAlarm {
    private final Context context;
    private final PendingIntent operation;

    public RecommendAlarm(Context context, Class<?> receiver) {
        this.context = context.getApplicationContext();
        operation = PendingIntent.getBroadcast(this.context, 0, new Intent(this.context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void start() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, operation);
    }

    public void cancel() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(operation);
    }
}
