/*
 * A GridView that can sit inside a ScrollView: it swaps the height spec for a large AT_MOST bound,
 * so every row is laid out instead of the grid scrolling.
 */
package com.sytalia.daiyu.my.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

//手写GridView（解决和ScrollView的冲突问题）
//直接嵌套在scrollview里面显示当前gridview的所有内容，去除了自身的scrollview属性
public class SDGridView extends GridView{

    public SDGridView(Context context) 
    {
        super(context);
    }

    public SDGridView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }

    public SDGridView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    /**
     * 设置不滚动
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Integer.MAX_VALUE >> 5 fits in the 30 bits a MeasureSpec keeps for its size, since the
        // top two bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(    Integer.MAX_VALUE >> 5,    
                View.MeasureSpec.AT_MOST);        
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
