/*
 * Full-screen player for a VAST ad whose MediaPlayer comes from the WeltarenMediaPlayer singleton,
 * so this activity neither creates nor releases it. onCreate builds the surface and close button,
 * attaches completion and error listeners, and on first creation starts playback and fires the
 * impression and "start" URLs. VASTPlayer.listener is told of complete, error, click and dismiss.
 * Pause and resume touch the player only if this activity paused it itself.
 */
package com.weltaren.sourcekit.vast.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenServer;
import com.weltaren.sourcekit.vast.VASTPlayer;
import com.weltaren.sourcekit.vast.WeltarenMediaPlayer;
import com.weltaren.sourcekit.vast.model.VASTModel;

import java.util.List;

/**
 * Plays the media file that VASTPlayer prepared in the shared MediaPlayer, full screen, and calls
 * the VAST URLs: impressions and "start" when playback starts, "complete" at its end, click
 * tracking on a tap (which also opens the click-through).
 */
public class VastVideoActivity extends Activity {

    private static final String TAG = "VastVideoActivity";

    /**
     * Read from the intent in onCreate; every tracking call and the click handler use it, so the
     * starter must supply it.
     */
    protected VASTModel mVastModel;
    private MediaPlayer mMediaPlayer;
    /**
     * True only when onPause paused a playing video, so onResume never restarts playback that had
     * ended or been stopped.
     */
    private boolean mPausedHere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starter must put the model under exactly this key, or the cast yields null and the
        // listeners below fail when they read it.
        mVastModel = (VASTModel) getIntent().getSerializableExtra("com.nexage.android.vast.player.vastModel");
        mMediaPlayer = WeltarenMediaPlayer.getInstance().getMediaPlayer();

        FrameLayout videoFrame = new FrameLayout(this);
        videoFrame.setBackgroundColor(Color.BLACK);

        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The shared player draws only while a surface exists; it is detached in
                // surfaceDestroyed so it never keeps a released surface.
                mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mMediaPlayer.setDisplay(null);
            }
        });
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoClick();
            }
        });
        videoFrame.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        ImageButton closeButton = new ImageButton(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        videoFrame.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // Lets subclasses wrap the video frame before it becomes the content view.
        setContentView(wrapVideo(videoFrame));

        // These listeners are set on the shared player and replace any set earlier. The "complete"
        // URLs are fired before the activity finishes.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                fire(mVastModel.getTrackingUrls("complete"));
                if (VASTPlayer.listener != null) VASTPlayer.listener.vastComplete();
                finish();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (Weltaren.verbose) Log.e(TAG, "playback error " + what + ", " + extra);
                if (VASTPlayer.listener != null) VASTPlayer.listener.vastError(VASTPlayer.ERROR_VIDEO_PLAYBACK);
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and "complete" is not fired after an error.
                return true;
            }
        });

        // On recreation, for example after rotation, the saved-state bundle is non-null, so
        // playback is not restarted and impressions and "start" are not fired a second time.
        if (savedInstanceState == null) {
            mMediaPlayer.start();
            fire(mVastModel.getImpressions());
            fire(mVastModel.getTrackingUrls("start"));
        }
    }

    /**
     * The view set as content around the video frame; subclasses add to it.
     */
    protected View wrapVideo(View videoFrame) {
        return videoFrame;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the activity is finishing (close, completion, error), it neither pauses nor sets
        // mPausedHere.
        if (mMediaPlayer != null && !isFinishing() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPausedHere = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPausedHere) {
            mPausedHere = false;
            mMediaPlayer.start();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void onVideoClick() {
        String clickThrough = mVastModel.getClickThroughUrl();
        // On an ad without a click-through URL a tap does nothing, and no click tracking is fired.
        if (clickThrough == null) return;

        fire(mVastModel.getClickTrackingUrls());
        if (VASTPlayer.listener != null) VASTPlayer.listener.vastClick();
        // Opening the click-through sends this activity to onPause, which pauses the video until
        // the user returns.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough)));
    }

    private void close() {
        // Stops only a playing player, then reports the dismissal before finishing.
        if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
        if (VASTPlayer.listener != null) VASTPlayer.listener.vastDismiss();
        finish();
    }

    /**
     * Sends one GET per URL through WeltarenServer.doGet, in list order; an empty list sends
     * nothing.
     */
    private void fire(List<String> urls) {
        for (String url : urls) {
            WeltarenServer.doGet(this, url, null);
        }
    }
}
