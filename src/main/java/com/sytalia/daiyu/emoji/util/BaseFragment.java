/*
 * Fragment base that caches getArguments() into args in onCreate; args is null until then.
 */
package com.sytalia.daiyu.emoji.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 保存传入参数的 Fragment 基类
 */
public class BaseFragment extends Fragment {

    protected Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }
}
