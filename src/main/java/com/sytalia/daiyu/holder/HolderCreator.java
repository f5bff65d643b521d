/*
 * Factory that produces a new ViewHolder instance for each page.
 */
package com.sytalia.daiyu.holder;

/**
 * 为轮播图的每一页创建 ViewHolder。
 */
public interface HolderCreator<VH extends ViewHolder> {

	VH createViewHolder();
}
