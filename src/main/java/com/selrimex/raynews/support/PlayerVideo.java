/*
 * Plays a media path on a SurfaceView. The constructor registers for surface callbacks, and
 * surfaceCreated attaches the display and calls playUrl. playUrl resets the player and prepares it
 * asynchronously while the ProgressBar shows; onPrepared then hides the bar and calls play. play
 * starts playback and a once-a-second updater that moves the SeekBar, posted on the handler bound
 * to the constructing thread's looper.
 */
package com.selrimex.raynews.support;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * Plays a video on the given SurfaceView once it exists, hides the ProgressBar when playback
 * starts and moves the SeekBar with the position.
 */
public class PlayerVideo implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
	public static final String TAG = "PlayerVideo";
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private SeekBar skbProgress;
	private ProgressBar progress;
	private String mediaPath;
	private Handler handler = new Handler();

	/**
	 * The updater reschedules itself only while the player is playing, so pause or stop ends the
	 * loop and play starts it again. It skips the update while the user holds the bar. The long
	 * arithmetic avoids int overflow: with max 100, position 30000 ms and duration 120000 ms, the
	 * progress is 25.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0 && !skbProgress.isPressed()) {
					skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public PlayerVideo(SurfaceView surfaceView, SeekBar skbProgress, ProgressBar progress, String mediaPath) {
		this.skbProgress = skbProgress;
		this.progress = progress;
		this.mediaPath = mediaPath;
		mediaPlayer.setOnPreparedListener(this);
		surfaceView.getHolder().addCallback(this);
	}

	public void play() {
		mediaPlayer.start();
		// Removing before posting keeps repeated play calls from running two update loops at once.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		mediaPlayer.stop();
	}

	public void playUrl(String url) {
		mediaPath = url;
		try {
			// reset lets setDataSource be called on a player that already has a source. Any
			// exception here is logged, and the ProgressBar is left as it was.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
			progress.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progress.setVisibility(View.INVISIBLE);
		play();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		mediaPlayer.setDisplay(surfaceHolder);
		playUrl(mediaPath);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
