/*
 * Keeps one NIM online-status observer per Context in a static map, so the register and unregister
 * calls for the same Context use the same object. When the SDK reports KICKOUT, the observer
 * returns to MainActivity, logs out through AuthService and calls LoginOutUtil. Calls are paired
 * per Context: true creates the observer on first use and registers it, and false removes it from
 * the map and unregisters it.
 */
package com.sytalia.daiyu.dialog;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.sytalia.daiyu.MainActivity;
import com.sytalia.daiyu.util.LoginOutUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听是否被踢下线 <p>
 * true.注册监听，请在onResume中调用 <p>
 * false.取消注册，请在onDestroy中调用
 */
public class EasyAlertDialog {

    /**
     * An entry, and the Context it holds, stays here until isCheckLoginOut(context, false) runs
     * for that Context.
     */
    private static final Map<Context, Observer<StatusCode>> OBSERVERS = new HashMap<Context, Observer<StatusCode>>();

    /**
     * 监听是否被踢下线，被踢时回到主页并退出登录 <p>
     * true.注册监听，请在onResume中调用 <p>
     * false.取消注册，请在onDestroy中调用
     *
     * @param context
     * @param banned
     */
    public static void isCheckLoginOut(final Context context, boolean banned) {
        // With true the lookup does not remove, so a repeat registration reuses the stored
        // observer. With false it removes, so the map forgets the entry before the SDK call.
        Observer<StatusCode> observer = banned ? OBSERVERS.get(context) : OBSERVERS.remove(context);
        if (observer == null) {
            // With false and nothing stored there is nothing to unregister.
            if (!banned) {
                return;
            }
            observer = new Observer<StatusCode>() {

            @Override
            public void onEvent(StatusCode code) {
                if (code == StatusCode.KICKOUT) {
                    Intent intent = new Intent();
                    intent.setClass(context, MainActivity.class);
                    // CLEAR_TOP finishes any activities above an existing MainActivity in the
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    NIMClient.getService(AuthService.class).logout();
                    LoginOutUtil.isOut(context, 0);
                }
            }
        };
            OBSERVERS.put(context, observer);
        }
        // The same boolean chooses register or unregister, and the stored instance is passed so
        // that unregistering names the observer that was registered.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, banned);
    }

}
