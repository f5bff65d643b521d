/*
 * Replaces DialogFragment.show so the dialog is added through a transaction that tolerates state
 * loss.
 */
package com.sytalia.daiyu;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        // Reflection sets mDismissed and mShownByMe on a newly constructed DialogFragment; any
        // failure is printed and show carries on.
        try {
            Class c = Class.forName("android.support.v4.app.DialogFragment");
            Constructor constructor = c.getConstructor();
            Object obj = constructor.newInstance();
            Field m = c.getDeclaredField("mDismissed");
            m.setAccessible(true);
            m.set(obj,false);
            Field m2 = c.getDeclaredField("mShownByMe");
            m2.setAccessible(true);
            m2.set(obj,false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike commit, commitAllowingStateLoss does not throw when the host has already saved
        // its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
