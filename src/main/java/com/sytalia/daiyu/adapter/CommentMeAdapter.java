/*
 * Binds each evaluation record to a row showing the avatar, name, a "game | area | count局" line, a
 * date, the evaluation text and a star rating. Each record's "Evaluate" value is a JSON string
 * that HttpUtil.getMapForJson turns into a map. That map supplies CreateTime, Content and Level.
 * Inflated rows are reused through a holder kept in the view tag, and every displayed view is set
 * again on each bind, so a recycled row shows only the current record.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytalia.daiyu.R;
import com.sytalia.daiyu.application.MyApplication;
import com.sytalia.daiyu.http.HttpUtil;
import com.sytalia.daiyu.http.JsonUtil;
import com.sytalia.daiyu.model.GameLevel;
import com.sytalia.daiyu.util.CircleImageView;
import com.sytalia.daiyu.util.StarViewDefault;

import java.util.List;
import java.util.Map;

/**
 * 评价倒玉的适配器
 */
public class CommentMeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Map<String,Object>> listData;
    String strBtn = "";
    List<String> parentList = null;
    private GameLevel gameLevel=new GameLevel();
    public CommentMeAdapter(Context context, List<Map<String,Object>> listData) {
        this.context = context;
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The holder is local here, so each bind works only with the views of the row it was
        // handed.
        ViewHolder viewHolder = null;
        if (view == null){
            viewHolder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.comment_me_listview_item, null);
            viewHolder.iv_comment_me = (CircleImageView) view.findViewById(R.id.iv_comment_me);
            viewHolder.tv_comment_me_user_name = (TextView) view.findViewById(R.id.tv_comment_me_user_name);
            viewHolder.tv_comment_me_game = (TextView) view.findViewById(R.id.tv_comment_me_game);
            viewHolder.tv_comment_me_time = (TextView) view.findViewById(R.id.tv_comment_me_time);
            viewHolder.drive__comment_me_ratingBar = (StarViewDefault)view.findViewById(R.id.drive__comment_me_ratingBar);
            viewHolder.tv_comment_me_context = (TextView) view.findViewById(R.id.tv_comment_me_context);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)view.getTag();
        }
        // A missing key makes toString throw NullPointerException. The same holds for every field
        // read below.
        String headImg = listData.get(position).get("HeadImg").toString();
        Glide.with(context).load(MyApplication.imgHead2 + headImg).into(viewHolder.iv_comment_me);

        String name = listData.get(position).get("Name").toString();
        viewHolder.tv_comment_me_user_name.setText(name);

        String  game= listData.get(position).get("Game").toString();
        String area = listData.get(position).get("Area").toString();
        String GameNumber = listData.get(position).get("GameNumber").toString();
        // Example: Game "X", Area "Y" and GameNumber "3" display as "X | Y | 3局".
        viewHolder.tv_comment_me_game.setText(game+" | "+area+" | "+GameNumber+"局");

        String evaluate = listData.get(position).get("Evaluate").toString();

        // The nested JSON is parsed again on every bind, including when rows scroll back into
        // view.
        Map<String, Object> evaluateMap = HttpUtil.getMapForJson(evaluate);
        String dates = evaluateMap.get("CreateTime").toString().toString();
        // 取出时间戳的13位毫秒数
        String da = dates.substring(6,19);

        // The millisecond string is handed to JsonUtil.stampToDate, whose formatted result is
        // shown as the time.
        String dateString = JsonUtil.stampToDate(da);
        viewHolder.tv_comment_me_time.setText(dateString);

        viewHolder.tv_comment_me_context.setText(evaluateMap.get("Content").toString());

        // Level must be an integer string such as "4"; a value like "4.5" makes Integer.parseInt
        // throw NumberFormatException.
        viewHolder.drive__comment_me_ratingBar.setStarNum(Integer.parseInt(evaluateMap.get("Level").toString()));

        return view;
    }

    public final class ViewHolder{
        public CircleImageView iv_comment_me;//头像
        public TextView tv_comment_me_user_name;//用户名
        public TextView tv_comment_me_game;//游戏
        public TextView tv_comment_me_time;//时间
        public TextView tv_comment_me_context;//评论内容
        public StarViewDefault drive__comment_me_ratingBar;//评价星级
    }
}
