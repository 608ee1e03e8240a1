/*
 * Plays videos over the game activity in one of two full-screen VideoViews. The background view
 * leaves the game view visible; the foreground view hides it and adds a skip button. The Init
 * methods build and attach each view once, and playVideo stores the mode flags that the completion
 * and prepare listeners read later. The play methods post their view work to the activity's UI
 * handler. Playback events go to native code as enum ordinals, queued onto the game view's thread
 * when there is one, and all state is static and shared across calls.
 */
package com.tq.base;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tq.impt.RelayNative;
import com.tq.my.MainActivityBase;

public class VideoManager {
	public static VideoView mBgVideoView;
	public static VideoView mFgVideoView;
	public static RelativeLayout mBgRlayout;
	public static RelativeLayout mFgRlayout;
	public static Button mFgBtnExit;

	/**
	 * Bit set of PlayVideoMode values: 1 selects background and 2 turns on looping, so 3 means a
	 * looping background video.
	 */
	public static int m_nPlayVideoMode;
	public static MainActivityBase mInstance;
	/**
	 * Set only when a background-mode video is prepared, and cleared in resumeUI. setPlaySpeed
	 * acts on this player alone.
	 */
	public static  MediaPlayer mBgMediaPlayer;

	public enum PlayVideoMode {
		NONE(0),
		BACKGROUND(1),      //背景播放
		LOOP(2);            //循环播放

		private final int value;

		//构造器默认也只能是private, 从而保证构造函数只能在内部使用
		PlayVideoMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Sent to native code by ordinal, so the declaration order is the value: PLAYING 0, PAUSED 1,
	 * STOPPED 2, COMPLETED 3.
	 */
	public enum PlayVideoEvent {
		PLAYING,            //正在播放
		PAUSED,             //暂停播放
		STOPPED,            //停止播放
		COMPLETED;           //播放完毕
	}

	public enum PlayVideoCtrl {
		PLAYVIDEO_CTRL_NONE(0),
		PLAYVIDEO_CTRL_SPEED(1);

		private final int value;

		PlayVideoCtrl(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Only reports STOPPED; it neither stops playback nor hides the view itself.
	 */
	private static View.OnClickListener onBtnExitListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.d("sjmy",  "STOPPED");
			PlayVideEvent(PlayVideoEvent.STOPPED);
		}
	};

	private static MediaPlayer.OnCompletionListener onFgCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			Log.d("sjmy",  "Fg COMPLETED");
			// With LOOP set, looping is switched on and playback restarts at completion, and no
			// COMPLETED event is sent.
			if ((m_nPlayVideoMode & PlayVideoMode.LOOP.getValue()) != 0) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} else {
				PlayVideEvent(PlayVideoEvent.COMPLETED);
			}
		}
	};

	private static MediaPlayer.OnCompletionListener onBgCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			Log.d("sjmy",  "Bg COMPLETED");
			if ((m_nPlayVideoMode & PlayVideoMode.LOOP.getValue()) != 0) {
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			} else {
				PlayVideEvent(PlayVideoEvent.COMPLETED);
			}
		}
	};
	/**
	 * Carries an event ordinal to RelayNative on whatever thread runs it, which is the game view's
	 * thread when queued by PlayVideEvent.
	 */
	static class MyGLViewEventHandler implements Runnable{
		private int mType;
		public MyGLViewEventHandler(int type) {
			mType = type;
		}
		@Override
		public void run() {
			RelayNative.OnPlayVideoEvent(mType);
		}
	}

	/**
	 * Rebuilds all three foreground views if any of them is missing. The skip button is sized from
	 * the game view at this moment: 1080 by 1920 gives 180 by 137 after integer division. An
	 * unmeasured game view gives 0, which playFgVideo corrects later.
	 */
	public static void InitFgVideoView(){
		if(mInstance == null){
			mInstance = MainActivityBase.GetInstance();
		}

		if( mFgRlayout == null ||
			mFgBtnExit == null ||
			mFgVideoView == null) {
			mFgRlayout = new RelativeLayout(mInstance);
			RelativeLayout.LayoutParams flayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// add exit button
			mFgBtnExit = new Button(mInstance);
			int drawableId = MainActivityBase.getDrawableResID("skipwordpic");
			if (drawableId > 0) {
				mFgBtnExit.setBackgroundResource(drawableId);
			}
			mFgBtnExit.setOnClickListener(onBtnExitListener);

			RelativeLayout.LayoutParams rparam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int right_margin = 10;
			int top_margin = 10;
			int width = mInstance.mGameView.getWidth() / 6;
			int height = mInstance.mGameView.getHeight() / 14;
			rparam.rightMargin = right_margin;
			rparam.topMargin = top_margin;
			rparam.width = width;
			rparam.height = height;
			// Top-right corner, with margins in pixels.
			rparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			//add video
			mFgVideoView = new VideoView(mInstance);
			mFgVideoView.setOnCompletionListener(onFgCompletion);
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


			mFgRlayout.addView(mFgVideoView, rp1);
			// Added after the video so the button draws above it.
			mFgRlayout.addView(mFgBtnExit, rparam);

			// Without a frame layout the views exist but are never shown. Since the fields are now
			// set, later calls do not retry.
			if (mInstance.mFrameLayout != null) {
				mInstance.mFrameLayout.addView(mFgRlayout, flayout);
			}
		}
	}

	public static void InitBgVideoView(){
		if(mInstance == null){
			mInstance = MainActivityBase.GetInstance();
		}

		if(mBgRlayout == null || mBgVideoView == null){
			mBgRlayout = new RelativeLayout(mInstance);
			RelativeLayout.LayoutParams flayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			mBgVideoView = new VideoView(mInstance);
			mBgVideoView.setOnCompletionListener(onBgCompletion);
			RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			// Keeps the player only in background mode, so speed control never touches a
			// foreground video.
			mBgVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if ((m_nPlayVideoMode & PlayVideoMode.BACKGROUND.getValue()) != 0) {
						mBgMediaPlayer  = mediaPlayer;
					}
				}
			});

			mBgRlayout.addView(mBgVideoView, rp1);

			if (mInstance.mFrameLayout != null) {
				mInstance.mFrameLayout.addView(mBgRlayout, flayout);
			}
		}
	}

	/**
	 * The flags are stored before playing because the listeners read them later. Only the
	 * BACKGROUND bit selects the background view, so a flag of 2 alone plays in the foreground
	 * with looping.
	 */
	public static void playVideo(String videofile, int flag) {
		m_nPlayVideoMode = flag;
		if ((flag & PlayVideoMode.BACKGROUND.getValue()) != 0) {
			playBgVideo(videofile);
		}
		else {
			playFgVideo(videofile);
		}
	}

	public static void playBgVideo(final String videofile) {
		if(mInstance == null){
			mInstance = MainActivityBase.GetInstance();
		}
		Log.d("sjmy",  "playBgVideo=>"+videofile);

		// View calls are posted to the UI handler, so this returns before playback starts. The
		// posted task does nothing if InitBgVideoView has not built the view.
		mInstance.mUiHander.post(new Runnable() {
			@Override
			public void run() {
				if (mBgVideoView == null) {
					return;
				}
				mBgVideoView.setVisibility(View.VISIBLE);
				mInstance.mGameView.setVisibility(View.VISIBLE);

				try {
					mBgVideoView.setVideoPath(videofile);
					mBgVideoView.start();
					// PLAYING is reported right after start(), before the video is prepared. An
					// exception from setVideoPath or start reports STOPPED instead.
					PlayVideEvent(PlayVideoEvent.PLAYING);
				}catch (Exception e){
					PlayVideEvent(PlayVideoEvent.STOPPED);
					Log.d("sjmy",  "video Exception");
					e.printStackTrace();
				}
			}
		});
	}

	public static void playFgVideo(final String videofile) {
		if(mInstance == null){
			mInstance = MainActivityBase.GetInstance();
		}
		Log.d("sjmy", "playFgVideo=>"+videofile);

		mInstance.mUiHander.post(new Runnable() {
			@Override
			public void run() {
				if (mFgVideoView == null || mFgBtnExit == null) {
					return;
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFgBtnExit.getLayoutParams();
				if(layoutParams != null) {
					// A zero width means the button was sized before the game view was measured,
					// so it is resized from the game view's current size.
					if (layoutParams.width == 0 || layoutParams.width == 0) {
						layoutParams.width = mInstance.mGameView.getWidth() / 6;
						layoutParams.height = mInstance.mGameView.getHeight() / 14;
						mFgBtnExit.setLayoutParams(layoutParams);
					}
				}
				mFgVideoView.setVisibility(View.VISIBLE);
				mFgBtnExit.setVisibility(View.VISIBLE);
				// The foreground video replaces the game view, which resumeUI makes visible again.
				mInstance.mGameView.setVisibility(View.GONE);
				try {
					mFgVideoView.setVideoPath(videofile);
					mFgVideoView.start();
					PlayVideEvent(PlayVideoEvent.PLAYING);
				}catch (Exception e){
					PlayVideEvent(PlayVideoEvent.STOPPED);
					Log.d("sjmy",  "video Exception");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reports COMPLETED at once, then hides the views and stops playback on the UI thread.
	 */
	public static void hideVideoView() {
		if(mInstance == null){
			mInstance = MainActivityBase.GetInstance();
		}
		Log.d("sjmy",  "stopVideo");
		PlayVideEvent(PlayVideoEvent.COMPLETED);

		mInstance.mUiHander.post(new Runnable() {
			@Override
			public void run() {
				resumeUI();
			}
		});
	}

	/**
	 * Visibility is read before the posted resumeUI runs, so with both views visible both branches
	 * fire. Each branch sends COMPLETED twice: once in hideVideoView and once here.
	 */
	public static void stopVideo(){
		if(isFgVideoVisible()){
			Log.d("sjmy", "mFgVideoView onResume aaa");
			hideVideoView();
			PlayVideEvent(PlayVideoEvent.COMPLETED);
		}
		if(isBgVideoVisible()){
			Log.d("sjmy", "mBgVideoView onResume bbbb");
			hideVideoView();
			PlayVideEvent(PlayVideoEvent.COMPLETED);
		}
	}

	/**
	 * Applies only in background mode and only for the speed type. value is a percentage, so 150
	 * becomes 1.5f.
	 */
	public static void playVideoCtrl(int type, int value, int flag) {
		if ((m_nPlayVideoMode & PlayVideoMode.BACKGROUND.getValue()) != 0) {
			if (type == PlayVideoCtrl.PLAYVIDEO_CTRL_SPEED.getValue()) {
				setPlaySpeed(value / 100.0f);
			}
		}

	}

	/**
	 * Pauses both views without sending an event or changing visibility.
	 */
	public static void pauseVideo() {
		if(mFgVideoView != null){
			mFgVideoView.pause();
		}
		if(mBgVideoView != null){
			mBgVideoView.pause();
		}
	}

	public static boolean isFgVideoVisible(){
		if(mFgVideoView != null && mFgVideoView.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isBgVideoVisible(){
		if(mBgVideoView != null && mBgVideoView.getVisibility() == View.VISIBLE){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The foreground view is removed from layout with GONE, while the background view only becomes
	 * INVISIBLE. Clearing mBgMediaPlayer turns later speed changes into no-ops. Needs mInstance
	 * and its game view to be set.
	 */
	private static void resumeUI() {
		if(mFgVideoView != null) {
			if(mFgVideoView.isPlaying()){
				mFgVideoView.stopPlayback();
			}
			mFgVideoView.setVisibility(View.GONE);
		}
		if(mBgVideoView != null) {
			mBgMediaPlayer = null;
			if(mBgVideoView.isPlaying()){
				mBgVideoView.stopPlayback();
			}
			mBgVideoView.setVisibility(View.INVISIBLE);
		}
		if(mFgBtnExit != null) {
			mFgBtnExit.setVisibility(View.GONE);
		}

		mInstance.mGameView.setVisibility(View.VISIBLE);
	}

	/**
	 * With no game view, native code is called directly on the caller's thread; otherwise the
	 * event is queued to the game view's thread. mInstance must already be set.
	 */
	public static void PlayVideEvent(PlayVideoEvent event) {
		if (null == mInstance.mGameView) {
			RelayNative.OnPlayVideoEvent(event.ordinal());
		} else {
			MyGLViewEventHandler eventHandler = new MyGLViewEventHandler(event.ordinal());
			mInstance.mGameView.queueEvent(eventHandler);
		}
	}

	/**
	 * Changing playback speed needs API 23, so older systems return false. True is also returned
	 * when there is no player or it is not playing, even though nothing changed; otherwise only an
	 * exception gives false.
	 */
	public static boolean setPlaySpeed(float value) {
		Log.d("sjmy", "setPlaySpeedEx=>"+value);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				if (null != mBgMediaPlayer) {
					if (mBgMediaPlayer.isPlaying()) {
						PlaybackParams playbackParams = mBgMediaPlayer.getPlaybackParams();
						playbackParams.setSpeed(value);
						mBgMediaPlayer.setPlaybackParams(playbackParams);
					}
				}
			} catch (Exception e) {
				Log.d("sjmy", "setPlaySpeed: ",e);
				return false;
			}
		}else {
			return  false;
		}
		return true;
	}
}
