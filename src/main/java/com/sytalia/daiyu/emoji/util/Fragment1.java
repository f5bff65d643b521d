/*
 * Fragment that inflates R.layout.nim_fragment1 and shows, in its TextView tv, the string stored
 * under the key "Interge" in the inherited args.
 */
package com.sytalia.daiyu.emoji.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalia.daiyu.R;

public class Fragment1 extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.nim_fragment1, null);
        TextView tv = (TextView) v.findViewById(R.id.tv);
        tv.setText(args.getString("Interge"));
        return v;
    }
}
