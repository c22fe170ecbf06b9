/*
 * Presents the arr_pop layout as a plain Dialog. Each of the three constructors hands its
 * arguments to Dialog, sets that layout as the content and then calls init, which does nothing
 * more.
 */
package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanvano.R;

public class CartAddDialog extends Dialog {

	public CartAddDialog(Context context) {
		super(context);
		setContentView(R.layout.arr_pop);
		init();
	}

	public CartAddDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setContentView(R.layout.arr_pop);
		init();
	}

	public CartAddDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.arr_pop);
		init();
	}

	private void init() {

	}

}
