/*
 * Forwards every broadcast it receives, without checking the action, to a new AlarmBusiness that
 * runs the alarm clock actions with the receiver's context.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.free.model.AlarmBusiness;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        performAlarmClockReceiver(context);

    }

    private void performAlarmClockReceiver(Context context) {

        AlarmBusiness alarmBusiness = new AlarmBusiness();

        alarmBusiness.processAlarmClockActions(context);
    }

}
