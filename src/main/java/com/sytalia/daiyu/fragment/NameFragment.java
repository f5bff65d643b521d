/*
 * Runs the nickname step of the boot flow. It prefills the input with the stored user name, and on
 * Next it checks that the input is not empty, advances BootActivity to its next fragment, and
 * stores the text under "Name" in the "userInfo" preferences that LoveGameFragment later checks.
 */
package com.sytalia.daiyu.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.database.all.SP;
import com.sytalia.daiyu.my.activity.BootActivity;
import com.sytalia.daiyu.tool.ToastMessage;

import java.util.regex.Pattern;

public class NameFragment extends Fragment{
    private EditText input_name;
    private TextView input_next ;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.name_view, container, false);
        mSharedPreferences =  getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        input_name = (EditText) view.findViewById(R.id.input_name);
        input_next = (TextView) view.findViewById(R.id.input_next);
        if(SP.getUserName()!=null&&!SP.getUserName().equals("")) {
            // A stored name made of exactly six digits is not shown: "123456" leaves the field
            // empty, while "abc123" or "12345" is filled in.
            if(!(isNumeric(SP.getUserName())&&SP.getUserName().toString().length()==6)) {
                input_name.setText(SP.getUserName());
            }
        }
        input_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	//昵称
                if(input_name.getText()!=null&&input_name.getText().length()!=0) {
                    ((BootActivity)getActivity()).gotosucceedFragment2();          
                    // commit writes synchronously, so the value is on disk before the next tap
                    // reads it.
                    editor.putString("Name", input_name.getText().toString());
                    editor.commit();
                }else {
                    ToastMessage.show(getActivity(), "请输入名字");
                }
            }
        });
        return view;
    }
    
    /**
     * The pattern allows zero digits, so "" returns true, "042" returns true, and "12a" returns
     * false.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
    
}
