package com.sytalia.daiyu.ui;

import java.util.List;

/** TagFlowLayout2 的适配器：保留传入的列表，列表改动后调用 notifyDataChanged 重建标签。 */
public abstract class TagAdapter2<T> extends TagAdapter<T> {
	/**
	 * Set by TagFlowLayout2.setAdapter. Until then, notifyDataChanged does nothing.
	 */
	Runnable onChanged;

	public TagAdapter2(List<T> datas) {
		super(datas);
	}

	public void notifyDataChanged() {
		if (onChanged != null) {
			onChanged.run();
		}
	}
}
