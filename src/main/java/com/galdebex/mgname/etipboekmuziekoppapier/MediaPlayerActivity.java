/*
 * Plays the video at the videoPath extra full screen with standard controls, and finishes when the
 * video completes. Before that it sets isMediaPlayed and pageNo in GlobalState, so the reader's
 * onResume returns to the page given as pageNo.
 */
package com.galdebex.mgname.etipboekmuziekoppapier;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a page's video full screen, then goes back to the reader on the same page.
 */
public class MediaPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.mediaplayeractivity);
		GlobalState.isMediaPlayed = true;
		// If the caller passes no pageNo extra, this defaults to page 0.
		GlobalState.pageNo = getIntent().getIntExtra("pageNo", 0);
		VideoView videoView = (VideoView) findViewById(R.id.videoview);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoPath")));
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Only a completed video closes the activity automatically; the user can still
				// leave earlier with back.
				finish();
			}
		});
		videoView.start();
	}
}
