/*
 * Adds nothing to MyPageAdapter; each page is one of the prepared Views passed in.
 */
package com.lanvano.contrl.adapter;

import android.view.View;

import java.util.List;

/**
 * 广告、商品图片轮播的适配器：每页一张现成的图片View。
 */
public class AdvAdapter extends MyPageAdapter {

	public AdvAdapter(List<View> list) {
		super(list);
	}
}
