/*
 * Loads each asset typeface once per path and keeps it in a static map for the life of the
 * process. Access is synchronized on the map, so concurrent callers share one instance.
 */
package com.sytalia.daiyu.tool;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * 字体缓存：同一个 assets 字体只加载一次。
 */
public final class Typefaces {

	private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

	private Typefaces() {
	}

	public static Typeface get(Context context, String assetPath) {
		synchronized (CACHE) {
			Typeface t = CACHE.get(assetPath);
			if (t == null) {
				try {
					t = Typeface.createFromAsset(context.getAssets(), assetPath);
				} catch (RuntimeException e) {
					// A failed load returns the default typeface without caching it, so the next
					// call tries the asset again.
					return Typeface.DEFAULT;
				}
				CACHE.put(assetPath, t);
			}
			return t;
		}
	}
}
