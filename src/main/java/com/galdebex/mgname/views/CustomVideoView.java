/*
 * Wraps VideoView so that a registered PlayPauseListener hears onPlay after each start() and
 * onPause after each pause(), both after the superclass call. With no listener set, it behaves as
 * a plain VideoView.
 */
package com.galdebex.mgname.views;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when it starts and pauses.
 */
public class CustomVideoView extends VideoView {

	private PlayPauseListener mListener;

	public CustomVideoView(Context context) {
		super(context);
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		mListener = listener;
	}

	@Override
	public void start() {
		super.start();
		if (mListener != null) {
			mListener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (mListener != null) {
			mListener.onPause();
		}
	}

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}
}
