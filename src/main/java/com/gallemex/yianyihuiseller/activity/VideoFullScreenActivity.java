/*
 * Plays one video URL full screen on a SurfaceView, starting from a position the caller passes in.
 * play builds a new MediaPlayer, prepares it asynchronously and starts it at the requested offset.
 * Taps on the frame or the cover image pause, start or resume playback; the cover is shown when
 * paused and hidden once playback starts. The surface callback saves the position when the surface
 * goes away and restarts from it when a new surface appears, and onDestroy releases the player.
 */
package com.gallemex.yianyihuiseller.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.gallemex.yianyihuiseller.R;
import com.gallemex.yianyihuiseller.base.BaseActivity;

/**
 * 视频全屏播放
 */
public class VideoFullScreenActivity extends BaseActivity implements OnClickListener {
	
	private String videoUrl = "";
	private View videoFramView;
	private SurfaceView sv;
	private ImageView videoImageView;
	private boolean  isPlaying;
	private MediaPlayer mediaPlayer;
	private int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videofullscreen);
		initView();
	}
	
	private void initView() {
		// Both extras come from the caller, and currentPosition is in milliseconds. A value above
		// 0 hides the cover because surfaceCreated will then resume playback without a tap.
		currentPosition = getIntent().getExtras().getInt("currentPosition");
		videoUrl = getIntent().getStringExtra("videoUrl");
		sv = (SurfaceView) findViewById(R.id.sv);
		sv.getHolder().addCallback(callback);
		videoImageView = (ImageView) findViewById(R.id.video_img);
		videoFramView = findViewById(R.id.video_view);
		videoFramView.setOnClickListener(this);
		videoImageView.setOnClickListener(this);
		if (currentPosition > 0) {
			videoImageView.setVisibility(View.GONE);
		} 
	}
	
	private Callback callback = new Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Only a playing player has its position saved and is stopped; a paused one is left
			// for surfaceCreated to reattach.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				currentPosition = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
			}
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Example: an extra of 12000 makes play(12000) seek to 12 s once prepared. Resetting
			// to 0 keeps a later surface recreation from replaying that offset.
			if (currentPosition > 0) {
				play(currentPosition);
				currentPosition = 0;
			} else if (mediaPlayer != null) {
				// a paused player keeps its place and shows on the new surface
				mediaPlayer.setDisplay(holder);
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}
	};

	@Override
	public void onClick(View arg0) {
		// The frame toggles playback: a playing player pauses and shows the cover, a missing
		// player starts from 0, and a paused player resumes. The cover only starts or resumes
		// playback.
		switch (arg0.getId()) {
		case R.id.video_view:
			//暂停或者播放
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				pause();
				videoImageView.setVisibility(View.VISIBLE);
			} else if (mediaPlayer == null) {
				play(0);
				videoImageView.setVisibility(View.GONE);
			} else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				videoImageView.setVisibility(View.GONE);
			}
			break;
		case R.id.video_img:
			if (mediaPlayer == null) {
				play(0);
				videoImageView.setVisibility(View.GONE);
			} else {
				mediaPlayer.start();
				videoImageView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 播放视频
	 * 
	 * @param msec				开始播放时间 （单位：毫秒）
	 */
	
	protected void play(final int msec) {
		try {
			
			// Every call releases the previous player, creates a new MediaPlayer and stores it in
			// mediaPlayer.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			// 设置类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置数据源
			mediaPlayer.setDataSource(videoUrl);
			// 添加sufaceview显示画面
			mediaPlayer.setDisplay(sv.getHolder());
			// 异步准备好
			mediaPlayer.prepareAsync();
			// 设置视频资源准备好的监听
			mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(final MediaPlayer mp) {
					// The seek comes after start, so the msec offset applies to the running
					// player.
					mediaPlayer.start();
					mediaPlayer.seekTo(msec);
					new Thread() {
						public void run() {
							try {
								isPlaying = true;
								// Polls every 500 ms while this player is the screen's and
								// isPlaying is set; onError and onDestroy clear it.
								while (isPlaying && mp == mediaPlayer) {
									mediaPlayer.getCurrentPosition();
									sleep(500);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			});
			// 设置播放结束监听
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					
				}
			});
			// 设置播放错误监听
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// The failed player is released; a tap on the video starts a new one.
					mp.release();
					mediaPlayer = null;
					isPlaying = false;
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 暂停视频
	 */
	protected void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag ends the polling thread's loop before the player is released.
		isPlaying = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
