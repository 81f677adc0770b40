/*
 * Holds one lazily created MediaPlayer shared across the process, so each load in VASTPlayer
 * reuses and resets the same player instead of building its own.
 */
package com.weltaren.sourcekit.vast;

import android.media.MediaPlayer;

public class WeltarenMediaPlayer {

	private static WeltarenMediaPlayer sInstance = null;

	private MediaPlayer mMediaPlayer;

    public static WeltarenMediaPlayer getInstance() {
        
        if(sInstance == null) {
            
            sInstance = new WeltarenMediaPlayer();
        }
        
        return sInstance;
    }
    
    private WeltarenMediaPlayer() {
        
		// Nothing to do for now
	}
    
    public MediaPlayer getMediaPlayer() {
    	
    	if(mMediaPlayer == null) {
    		
    		mMediaPlayer = new MediaPlayer();
    	}
    	
    	return mMediaPlayer;
    }
	
    /**
     * Drops the reference without calling release; the next getMediaPlayer call builds a fresh
     * player.
     */
    public void nullifyMediaPlayer() {
    	
    	mMediaPlayer = null;
	}	
	
}
