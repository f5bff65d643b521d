/*
 * Handles broadcasts whose action is the app's package name plus
 * ".ACTION.RECEIVE_CUSTOM_NOTIFICATION", reading the CustomNotification from the intent extra,
 * logging its content, session id and session type, and toasting its content.
 */
package com.sytalia.daiyu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.sytalia.daiyu.tool.ToastMessage;

public class CustomNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the built string keeps a null action from throwing and drops
        // broadcasts with any other action.
        if ((context.getPackageName() + ".ACTION.RECEIVE_CUSTOM_NOTIFICATION").equals(intent.getAction())) {
            CustomNotification notification = (CustomNotification) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
            Log.i("demo", "receive custom notification: " + notification.getContent() + " from :"
                    + notification.getSessionId() + "/" + notification.getSessionType());
            ToastMessage.show(context,"系统通知1："+notification.getContent());
        }

    }
}
