/*
 * Starts a calendar sync on every broadcast it receives by calling
 * SyncCalendarBusiness.processSyncCalendars with the receiver's context, without checking the
 * action.
 */
package com.welbefen.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbefen.free.model.SyncCalendarBusiness;

public class SyncCalendarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        performSyncCalendarReceiveActions(context);
    }

    private void performSyncCalendarReceiveActions(Context context) {

        new SyncCalendarBusiness().processSyncCalendars(context);
    }
}
