/*
 * Plays a stream URL through one MediaPlayer and mirrors it on a SeekBar. A daemon Timer posts
 * updateProgress to the main thread every second, the buffering callback fills the secondary
 * progress, and completion fills the bar. playUrl resets the player and prepares it
 * asynchronously; playback starts in onPrepared. stop cancels the timer, releases the player and
 * sets the field to null.
 */
package com.bribetor.ischool.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 在线播放音乐（MediaPlayer），播放进度显示在SeekBar上
 */
public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	/**
	 * true makes the timer thread a daemon, so it does not keep the process alive.
	 */
	private Timer mTimer = new Timer(true);
	private Handler handleProgress = new Handler(Looper.getMainLooper());

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// 每秒刷新一次进度条
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handleProgress.post(updateProgress);
			}
		}, 0, 1000);
	}

	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// Skips while the user holds the thumb, so the timer does not move it under the
			// finger.
			if (mediaPlayer == null || skbProgress == null || skbProgress.isPressed()) {
				return;
			}
			try {
				if (mediaPlayer.isPlaying()) {
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					if (duration > 0) {
						// The product is computed as a long. With a max of 100 and position 90000
						// of 180000 ms, progress is 50.
						skbProgress.setProgress((int) ((long) skbProgress.getMax() * position / duration));
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

	/** 播放网络音乐，准备好后开始播放 */
	public void playUrl(String videoUrl) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/** 停止播放并释放 */
	public void stop() {
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (skbProgress != null) {
			skbProgress.setProgress(skbProgress.getMax());
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		if (skbProgress != null) {
			skbProgress.setSecondaryProgress(skbProgress.getMax() * bufferingProgress / 100);
		}
	}
}
