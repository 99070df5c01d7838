/*
 * Plays one video full screen from the VIDEO_URL extra and closes itself when playback ends, fails
 * or the finish button is pressed. onCreate sets the window features and registers a receiver for
 * call and alarm broadcasts. It then loads the layout, normalises the URL, binds the views and
 * hands the URL to the VideoView. The prepared callback hides the loading indicator and starts
 * playback. The receiver pauses through the media controller's player on a ringing call or an
 * alarm alert, and it is unregistered in onDestroy.
 */
package com.netease.iplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.widget.AutoAnimImageView;
import com.netease.iplay.widget.MyMediaController;

public class VideoPlayActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	protected VideoView videoView;
	protected AutoAnimImageView progressBar;
	protected TextView loadRateText;
	protected String videoUrl = "";

	private MediaPlayer mediaPlayer;
	private MyMediaController mediaController;

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so these calls come
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		intentFilter.addAction("com.android.deskclock.ALARM_ALERT");
		intentFilter.addAction("com.android.deskclock.ALARM_DONE");
		registerReceiver(phoneStateReceiver, intentFilter);
		setContentView(R.layout.activity_play_videobuffer);
		videoUrl = getIntent().getStringExtra("VIDEO_URL");
		if (!TextUtils.isEmpty(videoUrl)) {
			// Every triple slash is collapsed into a double one, so for example "a///b" becomes
			// "a//b".
			videoUrl = videoUrl.replace("///", "//");
		}
		// Concatenating with an empty string logs the text null instead of passing a null message
		// when the extra is absent.
		Log.i("playUrl", videoUrl + "");
		findViews();
		setupPlayer();
	}
	
	private void findViews() {
		videoView = (VideoView) findViewById(R.id.buffer);
		progressBar = (AutoAnimImageView) findViewById(R.id.probar);
		loadRateText = (TextView) findViewById(R.id.load_rate);
	}
	
	public void setupPlayer() {
		// A null or empty URL shows an alert and closes the screen before any player setup.
		if (TextUtils.isEmpty(videoUrl)) {
			alert("请求地址错误");
			finish();
			return;
		}
		// 设置视频播放器
		videoView.setVideoPath(videoUrl);
		videoView.requestFocus();
		mediaController = new MyMediaController(this);
		videoView.setMediaController(mediaController);
		mediaController.setFinishBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
		loadRateText.setVisibility(View.GONE);
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		this.mediaPlayer = mp;
		finish();
	}
	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int state = telephonyManager.getCallState();

			// Only the ringing state pauses playback; other call states and the outgoing-call
			// broadcast cause no action here.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 来电响铃状态
				mediaController.player.pause();
				break;
			}
			if (intent.getAction().equals("com.android.deskclock.ALARM_ALERT")) { 
				mediaController.player.pause();
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(phoneStateReceiver);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so the VideoView shows no error dialog of its
		// own.
		toast2("播放错误，请稍后重试");
		finish();
		return true;
	}

}
