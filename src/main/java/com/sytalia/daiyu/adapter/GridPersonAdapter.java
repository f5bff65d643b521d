/*
 * Fills grid cells from maps that give an icon resource ID, a name and a price, one map per cell.
 * The three child views are cached in a Zujian object stored in each inflated cell's tag, so
 * recycled cells skip the lookups.
 */
package com.sytalia.daiyu.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalia.daiyu.R;

import java.util.List;
import java.util.Map;

public class GridPersonAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;//布局装载器对象
    private Context context;
    private List<Map<String, Object>> data;

    /**
     * The inflater is created once here from the context and reused for every new cell.
     */
    public GridPersonAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(final int position,View convertView, ViewGroup parent) {
        final Zujian zujian;//创建一个组件
        if(convertView == null){
            zujian = new Zujian();
            //获得组件布局
            convertView = layoutInflater.inflate(R.layout.person_gridadapter_item, null);
            zujian.image_person_grid=(ImageView) convertView.findViewById(R.id.image_person_grid);//图标
            zujian.tv_person_grid=(TextView) convertView.findViewById(R.id.tv_person_grid);//名字
            zujian.tv_personprice=(TextView) convertView.findViewById(R.id.tv_personprice);//价格
            convertView.setTag(zujian);
        }else {
            zujian=(Zujian) convertView.getTag();
        }
        // wz_icon must hold an Integer drawable resource ID, since the cast throws for any other
        // type; each bind decodes that resource into a new bitmap.
        zujian.image_person_grid.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),(Integer) data.get(position).get("wz_icon")));

        // Name and price are shown through toString, so any value type works, but a missing key
        // throws NullPointerException.
        zujian.tv_person_grid.setText(data.get(position).get("wz_name").toString());
        zujian.tv_personprice.setText(data.get(position).get("wz_price").toString());
        return convertView;
    }
    //用于装载3个组件
    public final class Zujian{
        public ImageView image_person_grid;
        public TextView tv_person_grid;
        public TextView tv_personprice;
    }
}
