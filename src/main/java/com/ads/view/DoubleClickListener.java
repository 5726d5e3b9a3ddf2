package com.ads.view;

import android.view.View;

/**
 * Counts a click as a double click when it comes within 300 ms of the previous one.
 */
class DoubleClickListener implements View.OnClickListener {

	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long clickTime = System.currentTimeMillis();
		if (clickTime - lastClickTime < 300) {
			onDoubleClick(v);
		} else {
			onSingleClick(v);
		}
		lastClickTime = clickTime;
	}

	public void onSingleClick(View view) {
	}

	public void onDoubleClick(View view) {
	}
}
