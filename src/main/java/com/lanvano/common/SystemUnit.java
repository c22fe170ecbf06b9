/*
 * Reads screen width and density from the Context's display metrics.
 */
package com.lanvano.common;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class SystemUnit {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dip 转为像素
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
		// example, 9dip at density 1.5 is 13.5, which becomes 14.
		return (int) (dipValue * scale + 0.5f);
	}
}
