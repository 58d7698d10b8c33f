/*
 * Posted to the UI handler after a successful start to make the activity's stream-rate bar
 * visible.
 */
package com.pelrelio.activity.play;

import android.view.View;

/**
 * 播放成功后显示streamRate控件
 */
class ShowStreamBarTask implements Runnable {

	final StartPlaybackCallback callback;

	ShowStreamBarTask(StartPlaybackCallback pCallback) {
		this.callback = pCallback;
	}

	@Override
	public void run() {
		this.callback.activity.streamRateLayout.setVisibility(View.VISIBLE);
	}
}
