/*
 * Plays a full-screen video ad inside the host activity, then replaces it with a static end image
 * and a replay button. The constructor may lock the orientation to the video's shape, then stacks
 * the video, a black cover and an overlay of countdown, mute, end image, close, replay and logo.
 * Once the player is prepared, two loops run on the main thread: runnable calls execTimer over and
 * over to reveal controls, report the impression and quartiles, and cut at the configured end,
 * while timerRunnable ticks the countdown once a second. Both the natural end and the cut lead to
 * onVideoFinish, and replay runs configureVideo again. Tracking requests go out on new threads,
 * picked by event name from lists held in data.
 */
package com.revmob.ads.fullscreen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.revmob.ads.fullscreen.client.FullscreenData;
import com.revmob.ads.fullscreen.internal.FullscreenClickListener;
import com.revmob.ads.fullscreen.internal.FullscreenView;
import com.revmob.ads.internal.StaticAssets;
import com.revmob.android.RevMobContext;
import com.revmob.client.RevMobClient;
import com.revmob.internal.AndroidHelper;
import com.revmob.internal.HTTPHelper;
import com.revmob.internal.RMLog;
import com.revmob.internal.RevMobVideoPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

@TargetApi(10)
public class RevMobVideo extends RelativeLayout implements FullscreenView {

	public FullscreenData data;
	public RevMobVideoPlayer mediaPlayer;
	public File videoFile;

	public ImageView videoCloseButton, revmobLogo, 
	replayButton, imageCloseButton, muteButton,
	pauseButton, blackBackground;
	private ImageView fullscreenImageViewForVideo;

	public VideoView video;
	public TextView countdownTimer;
	public MediaPlayer videoMp;

	public RelativeLayout layout;
	private RelativeLayout fatherLayout;
	public boolean clicked=false, closed=false, started=false;
	public final String FORMAT = "%02d";

	protected FullscreenActivity fullScreenActivity;
	public Runnable runnable;
	public Handler handler = new Handler(), timerHandler;
	private int buttonSize, padding;
	private DownloadManager dm;
	private long enqueue;
	private boolean changedVideoBackground;
	private Runnable timerRunnable;
	private int previousOrientation;
	private float firstQuartile;
	private float midPoint;
	private float thirdQuartile;
	private boolean passedFirstQuartile;
	private boolean passedMidPoint;
	private boolean passedThirdQuartile;
	private boolean completedVideo;
	private boolean pausedVideo;
	private boolean resumedVideo;

	public float videoVolume;

	private MediaMetadataRetriever retriever;

	private Bitmap finalFrame;

	private RelativeLayout relativeLayout;

	private boolean postedFullScreenPortrait;
	private boolean postedFullScreenLandscape;

	private FrameLayout frameLayout;
	private int videoDuration;

	@TargetApi(10)
	@SuppressLint("NewApi")
	public RevMobVideo(Activity context, FullscreenData data, FullscreenClickListener clickListener, FullscreenActivity fullscreenActivity) {
		super(context);

		this.data = data;
		this.fullScreenActivity =  fullscreenActivity;

		previousOrientation = fullScreenActivity.getRequestedOrientation();
		if(!fullScreenActivity.followAppOrientation){
			// Lock the orientation to match the video's aspect, taken from a frame of it
			Uri videoUri = Uri.parse(data.getVideoFile().getAbsolutePath());
			retriever = new MediaMetadataRetriever();
			finalFrame = null;
			retriever.setDataSource(fullScreenActivity.getApplicationContext(), videoUri);
			finalFrame = retriever.getFrameAtTime(); 
			int videoWidth = finalFrame.getWidth();
			int videoHeight = finalFrame.getHeight();

			// A square frame counts as landscape: 1280x720 and 720x720 lock to sensor landscape,
			// and 720x1280 locks to sensor portrait.
			if(videoWidth >= videoHeight){
				fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				fullScreenActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			retriever.release();
			retriever = null;
		}



		RelativeLayout.LayoutParams thisParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		this.setLayoutParams(thisParams);
		relativeLayout = this;
		// The close button sits 20dp from the top right, and the replay and mute buttons share the
		// slot one 40dp button to its left.
		buttonSize = AndroidHelper.dipToPixels(getContext(), 40);
		padding = AndroidHelper.dipToPixels(getContext(), 20);
		SharedPreferences volGetter = fullScreenActivity.getPreferences(getContext().MODE_PRIVATE);
		// Reads the key the mute button writes. With no stored value the default 1.0 plays at full
		// volume.
		videoVolume = volGetter.getFloat("RevMobVideoVolume", 1.0f);


		fatherLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams fatherParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fatherLayout.setLayoutParams(fatherParams);
		fatherLayout.setVisibility(RelativeLayout.VISIBLE);
		

		
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		closeLayoutParams.rightMargin = padding;
		closeLayoutParams.topMargin = padding;
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_TOP);

		// Same slot as the mute button. The mute button is hidden whenever replay is shown, so the
		// two do not overlap on screen.
		RelativeLayout.LayoutParams replayLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		replayLayoutParams.rightMargin = padding + buttonSize;
		replayLayoutParams.topMargin = padding;
		replayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		replayLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
		
		int timerWidth = AndroidHelper.dipToPixels(getContext(), 50);
		int timerHeight = AndroidHelper.dipToPixels(getContext(), 50);
		RelativeLayout.LayoutParams cTimerLayout = new RelativeLayout.LayoutParams(timerWidth, timerHeight);
		cTimerLayout.rightMargin = padding;
		cTimerLayout.bottomMargin = padding;
		cTimerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cTimerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// The order of addView sets drawing order: video at the bottom, the black cover above it,
		// and the overlay on top. Inside the overlay, later children draw over the full-size end
		// image.
		addView(createVideoView());
		addBlackBackground();
		fatherLayout.addView(createCountDownTimer(), cTimerLayout);
		fatherLayout.addView(createMuteButton());
		fatherLayout.addView(createImageAdView(clickListener), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		fatherLayout.addView(createVideoCloseButton(), closeLayoutParams);
		fatherLayout.addView(createReplayButton(), replayLayoutParams);
		fatherLayout.addView(createRevMobLogo());

		addView(fatherLayout);

		postedFullScreenPortrait = false;
		postedFullScreenLandscape = false;
		
		// Clears the quartile flags so that each quartile event can be posted one time.
		initializeBooelans();
	}

	private void addBlackBackground() {
		LayoutParams blackParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		blackBackground = new ImageView(getContext());
		blackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		blackBackground.setLayoutParams(blackParams);
		// The cover stays hidden until playback ends or is cut.
		blackBackground.setVisibility(View.GONE);
		blackBackground.setBackgroundColor(Color.BLACK);
		addView(blackBackground);
	}


	private View createRevMobLogo() {
		revmobLogo = new ImageView(getContext());
		revmobLogo.setVisibility(RelativeLayout.VISIBLE);
		revmobLogo.setImageBitmap(data.getRevmobLogo());

		putRevMobLogoUp();

		
		return revmobLogo;
	}

	private void putRevMobLogoUp() {
		// Fixed size of 100x50 raw pixels, not dp, pinned to the top-left corner.
		RelativeLayout.LayoutParams revLayoutParams = new RelativeLayout.LayoutParams(100, 50);
		revLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		revLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		revLayoutParams.leftMargin = 0;
		revLayoutParams.topMargin = 0;
		revmobLogo.setLayoutParams(revLayoutParams);
		
	}

	private View createVideoCloseButton() {
		videoCloseButton = new ImageView(getContext());
		videoCloseButton.setVisibility(INVISIBLE);
		videoCloseButton.setImageDrawable(StaticAssets.getCloseButton());
		videoCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With closed set, execTimer stops cutting at the configured end, and its loop
				// removes itself on the next pass.
				closed = true;
				postEvent("close");
				// Both loops stop before playback does, so no pending tick reads a stopped video.
				// The publisher is then told, and finishVideo runs before finish.
				cancelCountDownTimer();
				removeHandlerCallbacks();
				video.stopPlayback();

				if(fullScreenActivity.publisherListener!=null){
					fullScreenActivity.publisherListener.onRevMobVideoDismiss();
				};
				fullScreenActivity.finishVideo();

				fullScreenActivity.finish();
			}
		});

		return videoCloseButton;
	}

	private View createCountDownTimer() {
		countdownTimer = new TextView(getContext());
		float radius = AndroidHelper.dipToPixels(getContext(), 6);
		float radius2 = AndroidHelper.dipToPixels(getContext(), 9);
		// The radii come in x,y pairs, one per corner, so each corner is 6dp wide and 9dp tall.
		// The box stays hidden until execTimer reaches getTimeLeftTime.
		float[] outerRadii = new float[]{radius, radius2, radius, radius2, radius, radius2, radius, radius2};
		RoundRectShape roundRect = new RoundRectShape( outerRadii, null, null);
		ShapeDrawable rectShapeDrawable = new ShapeDrawable(roundRect);
		Paint paint = rectShapeDrawable.getPaint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(AndroidHelper.dipToPixels(getContext(), 3));
		countdownTimer.setBackgroundDrawable(rectShapeDrawable);
		countdownTimer.setTextSize(25);
		countdownTimer.setTextColor(Color.WHITE);
		countdownTimer.setGravity(Gravity.CENTER);
		countdownTimer.setVisibility(RelativeLayout.INVISIBLE);

		return countdownTimer;
	}

	@SuppressLint("NewApi")
	public View createVideoView(){
		LayoutParams videoLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		video = new VideoView(getContext());
		video.setLayoutParams(videoLayoutParams);
		// With a null controller, the video shows no playback controls.
		video.setMediaController(null);
		configureVideo();		
		return video;
	}

	/**
	 * Runs at construction and again on each replay. Setting the path prepares the player anew, so
	 * onPrepared fires again, and the runnable and listeners are created again.
	 */
	public void configureVideo() {
		video.setVideoPath(data.getVideoFile().getAbsolutePath());
		video.setBackgroundColor(Color.BLACK);
		// Resetting this flag lets the impression and creativeView be reported again after a
		// replay, once the position passes 100 ms.
		changedVideoBackground = false;
		video.setVisibility(VISIBLE);
		runnable = new Runnable() {
			@Override
			public void run() {
				execTimer();

			}
		};

		final FullscreenClickListener videoClickListener = new FullscreenClickListener(fullScreenActivity);
		video.setOnTouchListener(new OnTouchListener() {

			// Each configureVideo call makes a new listener, so a replay allows one more click
			// report.
			private boolean requestSent = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Set on every touch. The else branch of execTimer uses it to end its loop.
				clicked = true;
				if(!requestSent) {
					getEvent("clicks");
					requestSent = true;
					videoClickListener.onClick();
					removeHandlerCallbacks();
				}
				return requestSent;
			}
		});	



		video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				videoMp = mp;
				videoMp.setVolume(videoVolume, videoVolume);

				// Shown only when both icons exist.
				if(data.getSoundOff() != null && data.getSoundOn() != null){
					muteButton.setVisibility(VISIBLE);
				}

				video.requestFocus();
				video.start();
				// started is never cleared, so "start" is posted one time per view, even across
				// replays.
				if(!started){
					started = true;
					postEvent("start");
				}
				// configureVideoDurationMethods runs first and clears the stop position, so the
				// subtraction then uses 0. Example: end 30000, stop 12000 gives 18000, shown as
				// "18". %02d pads 5 to "05".
				countdownTimer.setText("" + String.format(FORMAT, (configureVideoDurationMethods() - fullScreenActivity.getStopPosition())/1000));
				// Must come after configureVideoDurationMethods, which creates timerHandler and
				// timerRunnable. The first tick comes after one second.
				timerHandler.postDelayed(timerRunnable, 1000);
				// Calls execTimer directly once. From then on it reposts itself.
				runnable.run();
			}
		});

		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// The natural end of the file: the audio focus is given back and the execTimer
				// loop is removed before the cover is raised.
				fullScreenActivity.abandonAudioFocus();
				handler.removeCallbacks(runnable);
				video.setBackgroundColor(Color.BLACK);
				blackBackground.setVisibility(VISIBLE);
				blackBackground.bringToFront();
				// Finish shortly after the black background is shown
				Runnable runnable = new Runnable(){
					@Override
					public void run() {
						removeHandlerCallbacks();
						onVideoFinish();

					};};
					Handler h = new Handler();
					h.postDelayed(runnable, 100);
			}
		});
	}

	/**
	 * Removes only the runnable instance held now. configureVideo replaces that instance, so an
	 * older posted instance is not affected.
	 */
	public void removeHandlerCallbacks() {
		if(handler!=null) {
			if(runnable!=null){
				handler.removeCallbacks(runnable);
			}
		}
	}

	/**
	 * Returns the countdown length in ms and sets the quartile marks. Example: duration 40000 with
	 * end 30000 gives 30000 and marks at 7500, 15000 and 22500. With end 50000, the 40000 duration
	 * is used instead.
	 */
	public int configureVideoDurationMethods() {
		videoDuration = video.getDuration();
		int finalDuration;
		if(fullScreenActivity.getStopPosition() == 0){
			if(data.getVideoEnd() <= videoDuration){
				finalDuration = data.getVideoEnd();
			}else{
				finalDuration = videoDuration;
			}
			firstQuartile = finalDuration / 4.0f;
			midPoint = finalDuration / 2.0f;
			thirdQuartile = finalDuration * 3.0f / 4.0f;
		} else {
			// Resuming from a stored position: count down only the remaining part
			if(data.getVideoEnd() <= videoDuration){
				// The quartile marks keep their earlier values in this branch.
				finalDuration = data.getVideoEnd() - fullScreenActivity.getStopPosition();
			}else{
				finalDuration = videoDuration - fullScreenActivity.getStopPosition();
			}
			
			// Seeks to the stored spot and marks the background as changed, so no second
			// impression is reported. Clearing the stop position makes a later replay start from
			// 0.
			video.seekTo(fullScreenActivity.getStopPosition());
			changedVideoBackground = true;
			fullScreenActivity.setStopPosition(0);
		}
		// A new handler and runnable are made on each call. cancelCountDownTimer nulls them again.
		timerHandler = new Handler();
		timerRunnable = new Runnable() {
			int timeLeft = finalDuration;
			public void run() {

				// Example: from 2500, ticks show "01" and then "00" (500 left). The next tick
				// finds 500-1000<0 and stops without reposting.
				if (timeLeft - 1000 < 0) {
					timeLeft = 0;
					timerHandler.removeCallbacks(this);
					return;
				}

				timeLeft -= 1000;      	
				countdownTimer.setText("" + String.format(FORMAT, timeLeft/1000));

				timerHandler.postDelayed(timerRunnable, 1000); 
			}
		};

		return finalDuration;
	}


	/**
	 * A polling loop: each pass reposts runnable with no delay, so it runs on every turn of the
	 * main message queue until removed.
	 */
	private void execTimer() {
		if(video == null){
			return;
		}
		final int cPosition = video.getCurrentPosition();
		// Position above 100 ms means playback has moved. The cover is then hidden, and the
		// impression is reported one time per configureVideo.
		if(video.getCurrentPosition() > 100 && !changedVideoBackground){
			changedVideoBackground = true;
			blackBackground.setVisibility(View.GONE);
			video.setBackgroundColor(Color.TRANSPARENT);
			RevMobClient.getInstance().reportImpression(data.getImpressionUrl(), RevMobContext.toPayload(fullScreenActivity));
			getEvent("impressions");
			postEvent("creativeView");
		}
		// Example: a skip time of 5000 shows the close button from 5 s on.
		if(cPosition >= data.getVideoSkipTime()){
			videoCloseButton.setVisibility(VISIBLE);
			videoCloseButton.requestFocus();
			fatherLayout.requestLayout();
		}
		if(cPosition >= data.getTimeLeftTime()){
			countdownTimer.setVisibility(VISIBLE);
			countdownTimer.requestFocus();
			fatherLayout.requestLayout();
		}
		// These flags are reset only in the constructor, so replays do not post quartiles again.
		if(cPosition >= firstQuartile && !passedFirstQuartile){
			passedFirstQuartile = true;
			postEvent("firstQuartile");
		}
		if(cPosition >= midPoint && !passedMidPoint){
			passedMidPoint = true;
			postEvent("midpoint");
		}
		if(cPosition >= thirdQuartile && !passedThirdQuartile){
			passedThirdQuartile = true;
			postEvent("thirdQuartile");
		}

		// Reposted before the end checks, so the removals below cancel this pending pass.
		handler.postDelayed(runnable, 0);

		// The cut applies only when the configured end lies within the file. Otherwise the loop
		// stops at the full duration, or on a click or close, and onCompletion finishes the ad.
		if(data.getVideoEnd() <= videoDuration && !closed){
			if(cPosition < data.getVideoEnd()){
				// The black cover goes up in the last 100 ms before the cut, and only when ad
				// images exist for both orientations.
				if (data.getVideoEnd() - cPosition <= 100 && data.getAdImage(Configuration.ORIENTATION_LANDSCAPE) != null && data.getAdImage(Configuration.ORIENTATION_PORTRAIT) != null){
					blackBackground.setVisibility(VISIBLE);
					blackBackground.bringToFront();
				}
			}
			// Example: an end of 15000 in a 30000 ms file stops playback at 15 s and shows the end
			// screen.
			if(cPosition >= data.getVideoEnd()){
				handler.removeCallbacks(runnable);
				blackBackground.bringToFront();
				video.stopPlayback();
				removeHandlerCallbacks();
				onVideoFinish();
			}
		}else if(cPosition >= videoDuration || clicked || closed){
			removeHandlerCallbacks();
		}

	}

	private View createImageAdView(FullscreenClickListener clickListener) {

		fullscreenImageViewForVideo = new ImageView(getContext());
		// Hidden during playback. update, called here, posts the orientation view event at
		// construction, while the image is still hidden.
		fullscreenImageViewForVideo.setVisibility(INVISIBLE);	
		update();

		fullscreenImageViewForVideo.setOnClickListener(new OnClickListener(){
			// Allows one click report for the life of this image view.
			private boolean requestSent = false;

			@Override
			public void onClick(View v) {
				if(!requestSent) {
					requestSent = true;
					getEvent("clicks");
					clickListener.onClick();
				}
			}
		});	

		return fullscreenImageViewForVideo;	
	}

	private View createReplayButton() {
		replayButton = new ImageView(getContext());
		replayButton.setImageBitmap(data.getReplayButton());
		replayButton.setVisibility(INVISIBLE);
		replayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover hides the end image while the video prepares again. execTimer hides
				// the cover once playback passes 100 ms.
				blackBackground.bringToFront();
				replayVideo();
			}
		});

		return replayButton;
	}

	private View createMuteButton() {
		muteButton = new ImageView(getContext());
		RelativeLayout.LayoutParams muteButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		muteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		muteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		muteButtonParams.topMargin = padding;
		muteButtonParams.rightMargin = padding + buttonSize;
		muteButton.setLayoutParams(muteButtonParams);
		// Only an exact 1 shows the sound-on icon. Any other stored value shows sound-off. The
		// button stays GONE until onPrepared.
		if (videoVolume == 1){
			muteButton.setImageBitmap(data.getSoundOn());
		}else{
			muteButton.setImageBitmap(data.getSoundOff());
		}
		muteButton.setVisibility(GONE);
		muteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only between 0 and 1.
				if (videoVolume == 1){
					videoVolume = 0;
					muteButton.setImageBitmap(data.getSoundOff());
					postEvent("mute");
				}else{
					videoVolume = 1;
					muteButton.setImageBitmap(data.getSoundOn());
					postEvent("unmute");
				}
				// The player is gone between the end of playback and a replay's onPrepared, which sets
				// the stored volume.
				if(videoMp != null){
					videoMp.setVolume(videoVolume, videoVolume);
				}

				// commit writes at once, and the next ad built reads this value in its
				// constructor.
				SharedPreferences.Editor sharedEdit = fullScreenActivity.getPreferences(fullScreenActivity.getApplicationContext().MODE_PRIVATE).edit();
				sharedEdit.putFloat("RevMobVideoVolume", videoVolume);
				sharedEdit.commit();

			}
		});

		return muteButton;
	}

	/**
	 * Nulling both makes a second call do nothing. A replay's onPrepared builds them again.
	 */
	public void cancelCountDownTimer() {
		if (timerHandler != null && timerRunnable != null) { 
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler = null;
			timerRunnable = null;
		}
	}

	private void initializeBooelans() {
		passedFirstQuartile = false;
		passedMidPoint = false;
		passedThirdQuartile = false;
		completedVideo = false;
		pausedVideo = false;
		resumedVideo = false;
	}

	/**
	 * Picks the end image for the current orientation and posts that orientation's view event.
	 * FIT_XY stretches to fill, and FIT_CENTER keeps the aspect ratio.
	 */
	public void update() {
		if (fullscreenImageViewForVideo != null) {
			int orientation = getResources().getConfiguration().orientation;
			fullscreenImageViewForVideo.setImageBitmap(data.getAdImage(orientation));
			if(orientation==Configuration.ORIENTATION_PORTRAIT) {
				postPortrait();
			} else {
				postLandscape();
			}
			if (data.isStaticMultiOrientationFullscreen()) {
				fullscreenImageViewForVideo.setScaleType(ScaleType.FIT_XY);
			} else {
				fullscreenImageViewForVideo.setScaleType(ScaleType.FIT_CENTER);
			}
		}
	}	

	/**
	 * Reached from onCompletion and from the cut in execTimer. "complete" is posted each time,
	 * replays included.
	 */
	private void onVideoFinish(){
		postEvent("complete");
		if(fullScreenActivity.publisherListener!=null){
			fullScreenActivity.publisherListener.onRevMobVideoCompleted();
		};
		cancelCountDownTimer();
		fullscreenImageViewForVideo.setVisibility(VISIBLE);
		video.stopPlayback();
		// Cleared so the mute button does not touch the stopped player before the next onPrepared.
		videoMp = null;

		countdownTimer.setVisibility(INVISIBLE);
		muteButton.setVisibility(INVISIBLE);
		replayButton.setVisibility(VISIBLE);
		revmobLogo.setVisibility(INVISIBLE);
		// Lifts the overlay above the black cover that was brought forward.
		fatherLayout.bringToFront();

		// The image was made visible just above. The event is chosen by the requested orientation,
		// and any value other than the two portrait ones counts as landscape.
		if(fullscreenImageViewForVideo.getVisibility() ==VISIBLE){
			if(fullScreenActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| fullScreenActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				postPortrait();
			} else {
				postLandscape();
			}
		}
	}

	public void replayVideo(){
		RMLog.d("replayVideo");
		// Puts back the playback controls and clears the background flag, so configureVideo
		// reprepares the same file from the start.
		replayButton.setVisibility(INVISIBLE);
		fullscreenImageViewForVideo.setVisibility(INVISIBLE);	
		revmobLogo.setVisibility(VISIBLE);
		muteButton.setVisibility(VISIBLE);
		countdownTimer.setVisibility(View.VISIBLE);

		changedVideoBackground = false;
		configureVideo();
	}

	/**
	 * Stops the countdown and drops the view references. Listeners or loops that run afterwards
	 * and read these fields would find null.
	 */
	public void releaseAllResources(){
		cancelCountDownTimer();
		countdownTimer = null;	
		videoCloseButton = null;
		muteButton = null;
		video = null;
		fullscreenImageViewForVideo = null;
		replayButton = null;
		revmobLogo = null;
		videoMp = null;
		blackBackground = null;
		fatherLayout = null;
	}

	private void postPortrait() {
		// Each orientation view event is posted one time for the life of this view.
		if(!postedFullScreenPortrait){
			postedFullScreenPortrait = true;
			postEvent("fullscreenPortraitView");
		}
	}

	private void postLandscape() {
		if(!postedFullScreenLandscape){
			postedFullScreenLandscape = true;
			postEvent("fullscreenLandscapeView");
		}
	}

	// Each tracking entry holds the event name first, followed by its URLs
	private void postEvent(final String event) {
		// Runs on a new thread each call, so the POSTs stay off the main thread. Every URL of
		// every matching entry is posted in order, with the activity payload.
		Thread t = new Thread() {
			@Override
			public void run() {
				for ( int i = 0; i < data.getTrackingEvents().size(); i++){
					ArrayList<String> eventUrls = (ArrayList<String>) data.getTrackingEvents().get(i);
					if(event.equals(eventUrls.get(0))){
						HTTPHelper httphelper = new HTTPHelper();
						for( int j = 1; j < eventUrls.size(); j++){
							String eventUrl = eventUrls.get(j);
							httphelper.post(eventUrl, RevMobContext.toPayload(fullScreenActivity));
						}
					}
				}
			}
		};
		t.start();
	}


	private void getEvent(final String event) {
		// Same entry layout as postEvent, but sends plain GETs with no payload. A list with no
		// entries sends nothing.
		Thread t = new Thread() {
			@Override
			public void run() {
				int getSize = data.getGettingEvents().size();
				if(getSize > 0){
					for ( int i = 0; i < getSize; i++){
						ArrayList<String> eventUrls = (ArrayList<String>) data.getGettingEvents().get(i);
						if(event.equals(eventUrls.get(0))){
							HTTPHelper httphelper = new HTTPHelper();
							if(eventUrls.size() > 0){
								for( int j = 1; j < eventUrls.size(); j++){
									String eventUrl = eventUrls.get(j);				
									httphelper.get(eventUrl);
								}
							}
						}		
					}
				}
			};
		};
		t.start();
	}


	/**
	 * Decodes a bitmap from a URL in the background and sets it on the given view on the main
	 * thread. On failure the error is logged and a null bitmap is set.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute (Bitmap result){
			super.onPostExecute(result);
			bmImage.setImageBitmap(result);
		}


	}


}
