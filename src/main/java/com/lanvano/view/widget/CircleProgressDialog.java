/*
 * Wraps a TasksCompletedView in a Dialog to show progress as a circle. Callers set
 * mCurrentProgress and call update, which passes it to the view only while it does not exceed
 * mTotalProgress.
 */
package com.lanvano.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lanvano.R;

public class CircleProgressDialog extends Dialog {

	public TasksCompletedView compleView;

	public int mTotalProgress = 100;

	public int mCurrentProgress = 0;

	public CircleProgressDialog(Context context) {
		super(context);
	}

	public CircleProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_circleprogress);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setTotal(int total) {
		// Writes the total into the view's own field, not into this dialog's mTotalProgress, which
		// is the field update compares against.
		compleView.mTotalProgress = total;
	}

	private void init() {
		compleView = (TasksCompletedView) findViewById(R.id.completed);
	}

	public void update() {
		if (mCurrentProgress <= mTotalProgress) {
			compleView.setProgress(mCurrentProgress);
		}

	}
}
