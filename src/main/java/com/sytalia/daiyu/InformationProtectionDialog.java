/*
 * Shows a privacy-consent dialog whose two buttons report agree or disagree to a caller-supplied
 * ChooseClickListener and then close the dialog. onCreate inflates the layout and wires both
 * buttons to onClick. When the body text contains the policy title, onCreate hands that text to
 * MyTextView, which makes the title a tappable span. Tapping the span reaches txtOnlick, which
 * opens ActivityCenterMessage with a fixed page id and title.
 */
package com.sytalia.daiyu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sytalia.daiyu.huodong.activity.ActivityCenterMessage;
import com.sytalia.daiyu.model.KeyBean;
import com.sytalia.daiyu.ui.MyTextView;

import java.util.ArrayList;

public class InformationProtectionDialog extends Dialog implements View.OnClickListener {

    private ChooseClickListener mChooseListener;

    MyTextView content;

    Context mContext;

    public InformationProtectionDialog(Context context) {
        super(context, R.style.shareDialogTheme);
        mContext = context;
    }

    /**
     * Forwards the choice only when a listener is set; without one, a button tap just closes the
     * dialog.
     */
    private void which(boolean choice) {
        if (mChooseListener != null) {
            mChooseListener.click(choice);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_disagree) {
            which(false);
        } else if (view.getId() == R.id.tv_agreen) {
            which(true);
        }
        // Any click routed here closes the dialog, including a click from a view that is neither
        // button.
        dismiss();
    }

    /**
     * Returns the dialog itself so calls can be chained, e.g. new
     * InformationProtectionDialog(ctx).setmChooseListener(l).show().
     */
    public InformationProtectionDialog setmChooseListener(ChooseClickListener chooseListener) {
        mChooseListener = chooseListener;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_i_p);
        // Touches outside the dialog don't close it, so the choice normally comes from one of the
        // two buttons.
        setCanceledOnTouchOutside(false);
        content = (MyTextView) findViewById(R.id.tv_content);

        findViewById(R.id.tv_disagree).setOnClickListener(this);
        findViewById(R.id.tv_agreen).setOnClickListener(this);

        ArrayList<KeyBean> beans = new ArrayList<>();
        String contentTxt = content.getText().toString();
        // The title must appear in the layout's text. If it is missing, beans stays empty,
        // insertData is skipped and the text stays plain.
        if (!TextUtils.isEmpty(contentTxt) && contentTxt.contains("《隐私政策》")) {
            beans.add(new KeyBean("", "type1", "《隐私政策》"));
        }

        if (beans.size() > 0) {
            content.insertData(contentTxt, "", beans, txtOnlick);
        }
    }

    private MyTextView.OnClick txtOnlick = new MyTextView.OnClick() {
        @Override
        public void OnClick(int position, KeyBean k) {
            String s = k.getHide_content();
            // Matches the same "type1" tag given to the KeyBean in onCreate; a bean with any other
            // tag does nothing.
            if (s.equals("type1")) {
                Intent intent = new Intent(getContext(), ActivityCenterMessage.class);
                intent.putExtra("strID", "63");
                intent.putExtra("strTitle", "隐私保护指引");
                mContext.startActivity(intent);
            }
        }
    };

    public interface ChooseClickListener {
        void click(boolean choice);
    }
}
