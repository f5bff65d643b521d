/*
 * A ListView adapter that turns recharge records, each a map from string keys to values, into rows
 * showing the time and serial number, a status step, the amount and the payment method. getView
 * inflates a row and its ViewHolder only for a new view, then always reads the holder back from
 * the tag, so new and recycled rows share one binding path. Every record must carry CreateTime,
 * SerialNumber, State, Money and Type, since each is read with toString.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalia.daiyu.R;
import com.sytalia.daiyu.tool.Tools;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * 充值记录适配器
 */
public class ChongzhiJiluAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context context;

    public ChongzhiJiluAdapter(Context context, List<Map<String, Object>> list) {
        this.list=list;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never called for one.
        return list == null ? 0 : list.size();
    }


    @Override
    public Map<String, Object> getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String nian=null;

        if (convertView == null) {
            ViewHolder viewHolder_1 = new ViewHolder();
            convertView = View.inflate(context, R.layout.adapter_tixian_jilu_item, null);
            viewHolder_1.tv_tx_sj = (TextView) convertView.findViewById(R.id.tv_tx_sj);
            viewHolder_1.tv_tx_bz = (TextView) convertView.findViewById(R.id.tv_tx_bz);
            viewHolder_1.tv_tx_je = (TextView) convertView.findViewById(R.id.tv_tx_je);
            viewHolder_1.tv_tx_bank = (TextView) convertView.findViewById(R.id.tv_tx_bank);
            convertView.setTag(viewHolder_1);
        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        String CreateTime=list.get(position).get("CreateTime").toString();    // 时间
         // The characters from index 6 up to 19 must be a 13-digit millisecond count; a shorter
         // string throws StringIndexOutOfBoundsException and non-digits throw
         // NumberFormatException.
         String createTime= CreateTime.substring(6, 19);
        String createTime2 = Tools.stampToDateAll(Long.parseLong(createTime)); // 时间戳

        try {
            // Yesterday shows a fixed label, today the shorter stampToDate form, and any other day
            // the full stampToDateAllLong form; if a ParseException is caught, nian keeps its
            // initial null.
            if (Tools.IsYesterday(createTime2)) {
                nian = "昨天";
            } else if (Tools.IsToday(createTime2)) {
                nian = "" + Tools.stampToDate(Long.parseLong(createTime));
            } else if (Tools.IsLoseDay(createTime2)) {
                nian = Tools.stampToDateAllLong(Long.parseLong(createTime));
            }   else {

                nian = Tools.stampToDateAllLong(Long.parseLong(createTime));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }



        viewHolder.tv_tx_sj.setText(nian+"\n流水号：" +list.get(position).get("SerialNumber").toString()); // 时间

        // State "1" maps to failed, "2" to succeeded, and any other value to refused.
        if (list.get(position).get("State").toString().equals("1")){
            viewHolder.tv_tx_bz.setText("步骤：充值失败");
        }else if (list.get(position).get("State").toString().equals("2")){
            viewHolder.tv_tx_bz.setText("步骤：充值成功");
        }else {
            viewHolder.tv_tx_bz.setText("步骤：拒绝充值");
        }

        // Money is reparsed as a double, so a value of 50 prints as 50.0 before the yuan suffix.
        viewHolder.tv_tx_je.setText("金额：" + Double.parseDouble(list.get(position).get("Money").toString()) + "元");
        // Type "0" selects the first payment-method label; any other value selects the second.
        if (list.get(position).get("Type").toString().equals("0")){
            viewHolder.tv_tx_bank.setText("充值方式：微信充值");
        }else {
            viewHolder.tv_tx_bank.setText("充值方式：支付宝充值");
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_tx_sj; // 时间
        TextView tv_tx_bz; // 备注
        TextView tv_tx_je;         //金额
        TextView tv_tx_bank;   //银行
    }

}
