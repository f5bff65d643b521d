/*
 * Binds recommendation rows, each a map of user fields, into recomm_view items. Each item shows
 * name, sex icon and colours, a voice length, an avatar, an order count, a game title, a price
 * with a unit, and a flow of tag chips. The price unit depends on the row's Level and GameID and
 * on the first entry of one of ten caller-supplied lists: Level 2 reads the per-game time lists
 * and Level 3 reads the other five. Tags are parsed from a JSON array into the shared listjson
 * buffer, which a new TagAdapter2 reads on each bind. Taps on two regions go to listener
 * interfaces set through the two setters, and GridAdaptera shows a JSONArray of labels as grid
 * cells styled by sex.
 */
package com.sytalia.daiyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.ui.FlowLayout;
import com.sytalia.daiyu.ui.TagAdapter2;
import com.sytalia.daiyu.ui.TagFlowLayout2;
import com.sytalia.daiyu.util.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommenAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Activity context;
    private List<Map<String, Object>> data;

    private List<String> listsex = new ArrayList<>();
    private List<String> listyxlm = new ArrayList<>();
    private List<String> listwzry = new ArrayList<>();
    private List<String> listjdqs = new ArrayList<>();
    private List<String> listcjzc = new ArrayList<>();
    private List<String> listqjcj = new ArrayList<>();
    /**
     * Only index 0 of each of the ten game lists is ever read. In the time lists the string "true"
     * selects the hourly unit; in the other five, "1" selects the half-hour unit.
     */
    private List<String> listyxlmtime = new ArrayList<>();
    private List<String> listwzrytime = new ArrayList<>();
    private List<String> listjdqstime = new ArrayList<>();
    private List<String> listcjzctime = new ArrayList<>();
    private List<String> listqjcjtime = new ArrayList<>();
    /**
     * Scratch buffer for the tags of the row being bound; it is cleared or refilled on each bind
     * before a TagAdapter2 is built over it.
     */
    private List<String> listjson = new ArrayList<>();
    private String[] mVals = new String[]{};
    private LayoutInflater mInflater;
    /**
     * Both listeners are called directly by the click handlers in getView, so they must be set
     * through the setters before the user taps a row.
     */
    private onItemDeleteListenerAudio2 mOnItemDeleteListener8;
    private onItemDeleteListenerPer mOnItemDeleteListener1;


    /**
     * The ten game lists replace the empty defaults by reference, so later changes the caller
     * makes to index 0 affect rows bound afterwards. listsex and listjson stay owned by the
     * adapter.
     */
    public RecommenAdapter(Activity context,
                           List<Map<String, Object>> data,
                           List<String> listyxlmtime,
                           List<String> listwzrytime,
                           List<String> listjdqstime,
                           List<String> listcjzctime,
                           List<String> listqjcjtime,
                           List<String> listyxlm,
                           List<String> listwzry,
                           List<String> listjdqs,
                           List<String> listcjzc,
                           List<String> listqjcj) {
        this.context = context;
        this.data = data;
        this.listyxlmtime = listyxlmtime;
        this.listwzrytime = listwzrytime;
        this.listjdqstime = listjdqstime;
        this.listcjzctime = listcjzctime;
        this.listqjcjtime = listqjcjtime;
        this.listyxlm = listyxlm;
        this.listwzry = listwzry;
        this.listjdqs = listjdqs;
        this.listcjzc = listcjzc;
        this.listqjcj = listqjcj;
    }

    @Override
    public int getCount() {
        // data must not be null, since its size is read directly.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holder of the row being bound. It is a field, not a local, and the anonymous TagAdapter2
     * built in getView reads it when it inflates chip views.
     */
    Zujian zujian = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation and view lookups run only for a fresh view; a recycled view reuses the Zujian
        // stored in its tag.
        if (convertView == null) {
            zujian = new Zujian();
            convertView = context.getLayoutInflater().inflate(
                    R.layout.recomm_view, null);
            zujian.recomm_name = (TextView) convertView
                    .findViewById(R.id.recomm_name);
            zujian.recomm_sex = (ImageView) convertView
                    .findViewById(R.id.recomm_sex);
            zujian.imageView1 = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            zujian.imageView2 = (ImageView) convertView
                    .findViewById(R.id.imageView2);

            zujian.mFlowLayout = (TagFlowLayout2) convertView
                    .findViewById(R.id.id_flowlayout);
            zujian.recomm_game = (TextView) convertView
                    .findViewById(R.id.recomm_game);
            zujian.recomm_price = (TextView) convertView
                    .findViewById(R.id.recomm_price);
            zujian.recomm_jds = (TextView) convertView
                    .findViewById(R.id.recomm_jds);
            zujian.tupian = (CircleImageView) convertView.findViewById(R.id.tupian);
            zujian.comm_rl = (RelativeLayout) convertView.findViewById(R.id.comm_rl);
            zujian.comm_time = (TextView) convertView.findViewById(R.id.comm_time);
            zujian.comm_rls = (RelativeLayout) convertView.findViewById(R.id.comm_rls);

            convertView.setTag(zujian);
        } else {
            zujian = (Zujian) convertView.getTag();
        }

        // UserName must be present; a missing key throws on toString.
        zujian.recomm_name.setText(data.get(position).get("UserName")
                .toString());

        listsex.add(data.get(position).get("Sex").toString());
        //0是男，其余是女
        if (data.get(position).get("Sex").toString().equals("0")) {
            zujian.recomm_sex.setBackgroundResource(R.drawable.boy);
            zujian.comm_rl.setBackgroundResource(R.drawable.bluetua);
            zujian.comm_time.setTextColor(Color.parseColor("#ffffff"));
        } else {
            zujian.recomm_sex.setBackgroundResource(R.drawable.nu);
            zujian.comm_rl.setBackgroundResource(R.drawable.redtua);
            zujian.comm_time.setTextColor(Color.parseColor("#ffffff"));
        }

        // Time gets a trailing double-quote mark, so a Time of 15 shows as 15".
        zujian.comm_time.setText(data.get(position).get("Time").toString() + "\"");

        // The avatar path is the imgHead2 prefix followed by the row's HeadImg, loaded
        // asynchronously by Glide into the circular view.
        String headImg=data.get(position).get("HeadImg").toString();
        Glide.with(context).load(MyApplication.imgHead2+headImg).into(zujian.tupian);

        // RecipientCount follows a fixed label prefix, with no number formatting.
        zujian.recomm_jds.setText("接单数:"
                + data.get(position).get("RecipientCount").toString());//接单数

        // Level is compared as a string: "2" uses the time-list rule and "3" the per-game list
        // rule. Any other Level sets neither recomm_game nor recomm_price in this bind.
        if (data.get(position).get("Level").toString().equals("2")) {
            // GameID must be non-null and must not equal the empty string. The equality test is on
            // the raw object, so it can only match when GameID is a String.
            if (data.get(position).get("GameID") != null
                    && !data.get(position).get("GameID").equals("")) {
                // GameID "1" to "5" each set a title and pick one time list; any other GameID sets
                // nothing.
                if (data.get(position).get("GameID").toString().equals("1")) {
                    zujian.recomm_game.setText("英雄联盟");
                    // When the list is empty, or its first entry is null or empty, recomm_price is
                    // not set for this row.
                    if (listyxlmtime.size() > 0 && listyxlmtime.get(0) != null
                            && !listyxlmtime.get(0).equals("")) {

                        // Example: with a Price of 20, a first entry of "true" shows "20元起/小时",
                        // and any other non-empty value, such as "false", shows "20元起/局".
                        if (listyxlmtime.get(0).toString().equals("true")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/局");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("2")) {
                    // Same rule as GameID "1", using listwzrytime.
                    zujian.recomm_game.setText("王者荣耀");
                    if (listwzrytime.size() > 0 && listwzrytime.get(0) != null
                            && !listwzrytime.get(0).equals("")) {

                        if (listwzrytime.get(0).toString().equals("true")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/局");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("3")) {
                    // Same rule, using listjdqstime.
                    zujian.recomm_game.setText("绝地求生");
                    if (listjdqstime.size() > 0 && listjdqstime.get(0) != null
                            && !listjdqstime.get(0).equals("")) {

                        if (listjdqstime.get(0).toString().equals("true")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/局");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("4")) {
                    // Same rule, using listcjzctime.
                    zujian.recomm_game.setText("刺激战场");
                    if (listcjzctime.size() > 0 && listcjzctime.get(0) != null
                            && !listcjzctime.get(0).equals("")) {

                        if (listcjzctime.get(0).toString().equals("true")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/局");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("5")) {
                    // Same rule, using listqjcjtime.
                    zujian.recomm_game.setText("全军出击");
                    if (listqjcjtime.size() > 0 && listqjcjtime.get(0) != null
                            && !listqjcjtime.get(0).equals("")) {

                        if (listqjcjtime.get(0).toString().equals("true")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元起/局");
                        }
                    }
                }
            }
        } else if (data.get(position).get("Level").toString().equals("3")) {
            // Same GameID guard as the Level "2" branch.
            if (data.get(position).get("GameID") != null
                    && !data.get(position).get("GameID").equals("")) {
                // Level "3" reads the five lists without the time suffix, and here the test is for
                // "1", not "true".
                if (data.get(position).get("GameID").toString().equals("1")) {
                    zujian.recomm_game.setText("英雄联盟");
                    if (listyxlm.size() > 0 && listyxlm.get(0) != null
                            && !listyxlm.get(0).equals("")) {
                        // Example: with a Price of 50, a first entry of "1" shows "50元/半小时", and
                        // any other non-empty value, such as "2", shows "50元/小时"; an empty list
                        // sets no price.
                        if (listyxlm.get(0).toString().equals("1")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/半小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/小时");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("2")) {
                    // Same rule as GameID "1", using listwzry.
                    zujian.recomm_game.setText("王者荣耀");
                    if (listwzry.size() > 0 && listwzry.get(0) != null
                            && !listwzry.get(0).equals("")) {
                        if (listwzry.get(0).toString().equals("1")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/半小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/小时");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("3")) {
                    // Same rule, using listjdqs.
                    zujian.recomm_game.setText("绝地求生");
                    if (listjdqs.size() > 0 && listjdqs.get(0) != null
                            && !listjdqs.get(0).equals("")) {
                        if (listjdqs.get(0).toString().equals("1")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/半小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/小时");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("4")) {
                    // Same rule, using listcjzc.
                    zujian.recomm_game.setText("刺激战场");
                    if (listcjzc.size() > 0 && listcjzc.get(0) != null
                            && !listcjzc.get(0).equals("")) {
                        if (listcjzc.get(0).toString().equals("1")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/半小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/小时");
                        }
                    }
                } else if (data.get(position).get("GameID").toString()
                        .equals("5")) {
                    // Same rule, using listqjcj.
                    zujian.recomm_game.setText("全军出击");
                    if (listqjcj.size() > 0 && listqjcj.get(0) != null
                            && !listqjcj.get(0).equals("")) {
                        if (listqjcj.get(0).toString().equals("1")) {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/半小时");
                        } else {
                            zujian.recomm_price.setText(data.get(position)
                                    .get("Price").toString() + "元/小时");
                        }
                    }
                }
            }
        }
        // 标签
        try {
            // TagList must hold JSON array text. Malformed text raises JSONException, which is
            // caught below before listjson is touched, so the buffer then still holds the tags of
            // the row bound before.
            JSONArray json = new JSONArray(data.get(position).get("TagList")
                    .toString());
            // 得到分辨率
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // mInflater is refreshed on every bind; the chip adapter below inflates each tag view
            // with it.
            mInflater = LayoutInflater.from(context);
            // Arrays of 1 to 6 entries are copied in order after the buffer is cleared; for
            // example, ["a","b","c"] yields a, b, c.
            if (json.length() == 1) {
                listjson.clear();
                listjson.add(json.getString(0));
            } else if (json.length() == 2) {
                listjson.clear();
                listjson.add(json.getString(0));
                listjson.add(json.getString(1));
            } else if (json.length() == 3) {
                listjson.clear();
                listjson.add(json.getString(0));
                listjson.add(json.getString(1));
                listjson.add(json.getString(2));
            } else if (json.length() == 4) {
                listjson.clear();
                listjson.add(json.getString(0));
                listjson.add(json.getString(1));
                listjson.add(json.getString(2));
                listjson.add(json.getString(3));
            } else if (json.length() == 5) {
                listjson.clear();
                listjson.add(json.getString(0));
                listjson.add(json.getString(1));
                listjson.add(json.getString(2));
                listjson.add(json.getString(3));
                listjson.add(json.getString(4));
            } else if (json.length() == 6) {
                listjson.clear();
                listjson.add(json.getString(0));
                listjson.add(json.getString(1));
                listjson.add(json.getString(2));
                listjson.add(json.getString(3));
                listjson.add(json.getString(4));
                listjson.add(json.getString(5));
            } else {
                // An empty array, or one with more than six entries, leaves the buffer empty, so
                // that row shows no chips.
                listjson.clear();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // A new TagAdapter2 over listjson is built on every bind. Each chip inflates tvw without
        // attaching it to the layout, and its style depends on this row's Sex: "0" takes the first
        // style and any other value the second.
        TagAdapter2<String> adapter = new TagAdapter2<String>(listjson) {
            @Override
            public View getView(FlowLayout parent, int index, String s) {
                final TextView tv = (TextView) mInflater.inflate(
                        R.layout.tvw, zujian.mFlowLayout, false);

                // position is captured at bind time, so the chip style follows the row this
                // adapter was created for.
                if (data.get(position).get("Sex").toString().equals("0")) {
                    tv.setBackgroundResource(R.drawable.bluekuan);
                    tv.setTextColor(Color.parseColor("#0091ff"));
                } else {
                    tv.setBackgroundResource(R.drawable.resadas);
                    tv.setTextColor(Color.parseColor("#ff4d95"));
                }

                tv.setText(s);
                return tv;
            }
        };
        // Installing the new adapter replaces any chips the recycled flow layout showed for an
        // earlier row.
        zujian.mFlowLayout.setAdapter(adapter);//给TagFlowLayout适配器传入数据

        data.get(position).get("Level").toString();

        // position is final and captured by both handlers, so a tap reports the row this view was
        // last bound to; rebinding a recycled view replaces both listeners.
        zujian.comm_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice, Time and type must all be in the row map, since each is converted with
                // toString before the callback runs.
                mOnItemDeleteListener8.onDeleteClick6(data.get(position).get("Voice").toString(), v, data.get(position).get("Time").toString(), data.get(position).get("type").toString());
            }
        });

        zujian.comm_rls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the row's ID, as a string; ID must be present.
                mOnItemDeleteListener1.onDeleteClick1(data.get(position).get("ID").toString());
            }
        });
        return convertView;
    }

    public final class Zujian {
        public TextView recomm_game, recomm_price;
        public TextView recomm_name, recomm_jds, daiyuju;
        public ImageView recomm_sex;
        public TagFlowLayout2 mFlowLayout;
        public ImageView imageView1;
        public ImageView imageView2;
        public RadioButton tv_game_number_price;
        public CircleImageView tupian;
        public RelativeLayout comm_rl, comm_rls;
        public TextView comm_time;
    }

    /**
     * Callback for a tap on the comm_rls region, given the row's ID.
     */
    public interface onItemDeleteListenerPer {

        void onDeleteClick1(String id);

    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnItemDeleteClickListener1(onItemDeleteListenerPer listener) {
        this.mOnItemDeleteListener1 = listener;
    }

    /**
     * Callback for a tap on the comm_rl region, given the row's Voice value, the tapped view, its
     * Time and its type.
     */
    public interface onItemDeleteListenerAudio2 {

        void onDeleteClick6(String voice, View v, String time, String type);

    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnItemDeleteClickListener9(onItemDeleteListenerAudio2 listener) {
        this.mOnItemDeleteListener8 = listener;
    }


    /**
     * Shows each entry of a JSONArray as a label cell styled by sex, where "0" picks the first
     * style. selectedPosition is only stored for callers and starts at -1, outside any valid
     * index.
     */
    class GridAdaptera extends BaseAdapter {
        private Context context;
        private int selectedPosition = -1;
        private String sex;
        private JSONArray js;

        /**
         * context must be an Activity, because getView casts it to one to get its layout inflater;
         * js and sex must not be null.
         */
        public GridAdaptera(Context context, String sex, JSONArray js) {
            this.context = context;
            this.sex = sex;
            this.js = js;
        }

        @Override
        public int getCount() {
            // One cell per array entry, read live from the JSONArray.
            return js.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself, not the label at that index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only stores the value; it neither refreshes views nor changes what getView draws.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated against parent without attaching it, so the cell gets layout params
                // suited to the grid.
                convertView = ((Activity) context).getLayoutInflater().inflate(
                        R.layout.recommgv_view, parent, false);
                viewHolder.lablegv = (TextView) convertView
                        .findViewById(R.id.lablegv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (sex.equals("0")) {
                viewHolder.lablegv
                        .setBackgroundResource(R.drawable.bluekuan);
                viewHolder.lablegv.setTextColor(Color.parseColor("#0091ff"));
            } else {
                viewHolder.lablegv
                        .setBackgroundResource(R.drawable.resadas);
                viewHolder.lablegv.setTextColor(Color.parseColor("#ff4d95"));
            }
            try {
                // If getString throws, the exception is printed and the label keeps the text it
                // had before.
                viewHolder.lablegv.setText(js.getString(position).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the label view so a recycled cell needs no lookup.
         */
        class ViewHolder {
            TextView lablegv;
        }
    }

}
