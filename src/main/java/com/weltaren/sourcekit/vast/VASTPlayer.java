/*
 * Downloads VAST XML on background threads, parses it with a processor built around a media
 * picker, and reports the outcome to one static listener on the UI thread. There are two paths.
 * getAndStreamVideoFromUrl only parses and signals vastReady. getVideoFeedFromUrl and
 * loadVideoAndPrepareMediaPlayer also cache the picked media file locally and prepare the shared
 * MediaPlayer, then signal vastReadyAndCached once preparation completes. The parsed model is kept
 * in vastModel for the play methods, which launch a full-screen or popup activity, so setContext
 * must be given an Activity before any load or play call.
 */
package com.weltaren.sourcekit.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weltaren.Consts;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenInternalGetAndShowHelperListener;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenCacheListener;
import com.weltaren.sourcekit.util.DefaultMediaPicker;
import com.weltaren.sourcekit.vast.activity.VastVideoActivity;
import com.weltaren.sourcekit.vast.activity.VastVideoPopupActivity;
import com.weltaren.sourcekit.vast.model.VASTModel;
import com.weltaren.sourcekit.vast.processor.VASTMediaPicker;
import com.weltaren.sourcekit.vast.processor.VASTProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * {@link VASTPlayer} is a singleton which stores the state of reading VAST XML data,
 * creating a {@link VASTModel} object from the XML data, sending notifications regarding the
 * success or failure of the reading and parsing of the XML data (via the {@link VASTPlayerListener}
 * interface), and playing the video specified by the {@link VASTModel}  
 */
public class VASTPlayer
{
    /**
     * Intent extra key under which playCachedVideoPopup passes the title to the popup activity.
     */
    public static final String EXTRA_KEY_VAST_TITLE = "extra_key_vast_title";
    
    private static final String TAG = "VASTPlayer";
    
    /**
     * Created on the first getInstance call and then kept in this static field, so every caller
     * shares one player state.
     */
    private static VASTPlayer sInstance = null;
    
    /**
     * Used for the media picker, the file cache, the files directory and starting activities, and
     * cast to Activity when posting listener callbacks, so it must be an Activity whenever a
     * listener is set.
     */
    private Context mContext;
    /**
     * Cleared at the start of every load and set only after a successful parse, from a worker
     * thread. A play call during a load or after a failed parse therefore finds null and launches
     * nothing.
     */
    private VASTModel vastModel;
    
    /**
     * The field is static, so setVASTPlayerListener on the instance replaces the listener for
     * every caller; while it is null, ready and error notifications are dropped.
     */
    public static VASTPlayerListener listener;
    
    public static VASTPlayer getInstance() {
        
        if(sInstance == null) {
            
            sInstance = new VASTPlayer();
        }
        
        return sInstance;
    }
    
    private VASTPlayer() {
        
    }
    
    public void setContext(Context context) {
        
        mContext = context;
    }
    
    public void setVASTPlayerListener(VASTPlayerListener listener) {
        
        this.listener = listener;
    }
    
    /**
     * Returns at once: the XML is fetched on a new thread and then handed to
     * loadVideoAndPrepareMediaPlayer, which parses it on a second thread.
     */
    public void getVideoFeedFromUrl(String url, WeltarenInternalGetAndShowHelperListener helperListener) {
        
        if(Weltaren.verbose)Log.d(TAG, "getVideoFromUrl " + url);
        vastModel = null;
        
        final String urlString = url;
        
        Thread downloadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BufferedReader input = null;
                try {
                    
                    URL url = new URL(urlString);
                    
                    URLConnection urlConnection;
                    urlConnection = url.openConnection();
                    
                    
                    InputStream inputStream = urlConnection.getInputStream();
                    
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    input = new BufferedReader(inputStreamReader);
                    StringBuffer responseBuffer = new StringBuffer();
                    
                    String inputLine;
                    // readLine strips line terminators, so each line gets the platform separator
                    // appended again; for example, the lines "<VAST>" and "</VAST>" become
                    // "<VAST>\n</VAST>\n" where the separator is "\n".
                    while ((inputLine = input.readLine()) != null) {
                        
                        responseBuffer.append(inputLine).append(System.getProperty("line.separator"));
                    }
                    
                    // helperListener is passed through unchanged and is invoked only once the
                    // player has been prepared.
                    loadVideoAndPrepareMediaPlayer(responseBuffer.toString(), helperListener);
                }
                catch(FileNotFoundException e) {
                    
                    // HttpURLConnection reports a 404 response as a FileNotFoundException from
                    // getInputStream, so this branch maps it to ERROR_VIDEO_SERVER_404. The global
                    // event listener is told first, posted to the main thread because this runs on
                    // the download thread.
                    if(Weltaren.getEventListener() != null) {
                        mUIThreadHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                            }
                        });
                    }
                    
                    // Send error message
                    sendError(ERROR_VIDEO_SERVER_404);
                    
                    if(Weltaren.verbose)Log.e(TAG, "Video Server returned 404.");
                }
                catch (Exception e) {
                    
                    // Any other failure, such as a malformed URL, a connection or read error, or a
                    // runtime exception in the loop, becomes ERROR_XML_OPEN_OR_READ.
                    if(Weltaren.getEventListener() != null) {
                        mUIThreadHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                            }
                        });
                    }
                    
                    // Send error message
                    sendError(ERROR_XML_OPEN_OR_READ);
                    
                    if(Weltaren.verbose)Log.e(TAG, e.getMessage(), e);
                }
                finally {
                    try {
                        // A failed close still raises the caching error on the global event
                        // listener, even after a successful read, but sends no vastError.
                        if(input != null) input.close();
                    } catch (IOException e) {
                        
                    	if(Weltaren.getEventListener() != null) {
                            mUIThreadHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                                }
                            });
                        }
                    	
                        if(Weltaren.verbose)Log.e(TAG, e.getMessage());
                    }
                }
            }
        });
        
        downloadThread.start();
    }
    
    /**
     * Parse-only path: it downloads the same way but never caches or prepares the media, ends in
     * vastReady rather than vastReadyAndCached, and reports failures only to the
     * VASTPlayerListener, not to the global event listener.
     */
    public void getAndStreamVideoFromUrl(String url) {
        
        if(Weltaren.verbose)Log.d(TAG, "getVideoFromUrl " + url);
        vastModel = null;
        
        final String urlString = url;
        
        Thread downloadThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BufferedReader input = null;
                try {
                    
                    URL url = new URL(urlString);
                    // openStream goes through the same connection's getInputStream, so a 404 lands
                    // in the general catch below and is reported as ERROR_XML_OPEN_OR_READ rather
                    // than ERROR_VIDEO_SERVER_404.
                    input = new BufferedReader(new InputStreamReader(url.openStream()));
                    StringBuffer responseBuffer = new StringBuffer();
                    
                    String inputLine;
                    while ((inputLine = input.readLine()) != null) {
                        
                        responseBuffer.append(inputLine).append(System.getProperty("line.separator"));
                    }
                    
                    getVideoFromXMLData(responseBuffer.toString());
                }
                catch (Exception e) {
                    
                    // Send error message
                    sendError(ERROR_XML_OPEN_OR_READ);
                    
                // This log is not gated by the verbose flag.
                Log.e(TAG, e.getMessage(), e);
                }
                finally {
                    try {
                        if(input != null) input.close();
                    } catch (IOException e) { }
                }
            }
        });
        
        downloadThread.start();
    }
    
    /**
     * Parses on a further thread so the download thread ends as soon as the text is read. The
     * processor's int result is compared with this class's ERROR_ constants.
     */
    private void getVideoFromXMLData(String xmlData)
    {
        
        if(Weltaren.verbose)Log.v(TAG, "getVideoFromDataString\n" + xmlData);
        
        vastModel = null;
        
        Thread vastThread = new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                VASTMediaPicker mediaPicker = new DefaultMediaPicker(mContext);
                VASTProcessor processor = new VASTProcessor(mediaPicker);
                
                // ERROR_NONE (0) means a model is available; any other code is forwarded unchanged
                // to vastError.
                int errorCode = processor.process(xmlData);
                
                if(errorCode == ERROR_NONE) {
                    
                    vastModel = processor.getModel();
                    
                    // Send ready notification
                    sendReady();
                }
                else {
                    
                    // Send corresponding error code
                    sendError(errorCode);
                }
            }
        });
        
        vastThread.start();
    }
    
    /**
     * The null check runs on the calling worker thread, and the listener method runs later on the
     * main thread through the Activity's runOnUiThread. The field is read again at that point, so
     * a listener set in between receives the call.
     */
    private void sendReady() {
        
        if(Weltaren.verbose)Log.d(TAG, "sendReady");
        
        if(listener != null) {
            
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.vastReady();
                }
            });
        }
    }
    
    /**
     * Called from onPrepared, so this fires only after the cached file has been opened and fully
     * prepared.
     */
    private void sendReadyCached() {
        
        if(Weltaren.verbose)Log.d(TAG, "sendReadyCached");
        
        if(listener != null) {
            
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.vastReadyAndCached();
                }
            });
        }
    }
    
    /**
     * error is final so the posted runnable can capture it.
     */
    private void sendError(final int error) {
        
        if(Weltaren.verbose)Log.d(TAG, "sendError");
        
        if(listener != null) {
            
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listener.vastError(error);
                }
            });
        }
    }
    
    /**
     * helperListener may be null.
     */
    public void loadVideoAndPrepareMediaPlayer(String xmlData, WeltarenInternalGetAndShowHelperListener helperListener) {
        
        // On success it resets the shared MediaPlayer, downloads the picked media file into the
        // temp folder under the files directory, and prepares the player from that local file.
        // Each stage completes asynchronously and the caller returns immediately.
        if(Weltaren.verbose)Log.v(TAG, "loadVideoWithData\n" + xmlData);
        
        vastModel = null;
        
        Thread vastThread = new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                VASTMediaPicker mediaPicker = new DefaultMediaPicker(mContext);
                VASTProcessor processor = new VASTProcessor(mediaPicker);
                
                int errorCode = processor.process(xmlData);
                
                if(errorCode == ERROR_NONE) {
                    
                    // The model is published before caching starts, so playCachedVideo can launch
                    // an activity as soon as parsing succeeds, before the file is cached or the
                    // player is ready.
                    vastModel = processor.getModel();
                    
                    // The picker's chosen URL is both the download source and, through its file
                    // name, the cached asset's name.
                    String pickedMediaFileURL = processor.getModel().getPickedMediaFileURL();
                    
                    // The player comes from the process-wide media-player singleton, so a new load
                    // replaces whatever an earlier load prepared.
                    final MediaPlayer mediaPlayer = WeltarenMediaPlayer.getInstance().getMediaPlayer();
                    
                    try {
                        // isPlaying throws IllegalStateException in some player states; ignoring
                        // it lets reset run regardless of the state the previous use left behind.
                        if(mediaPlayer.isPlaying()) mediaPlayer.stop();
                    } catch (IllegalStateException ignored) { }
                    
                    // reset returns the player to the Idle state, where setDataSource is legal
                    // again; without it, a player used before would throw IllegalStateException on
                    // the next setDataSource.
                    mediaPlayer.reset();
                    
                    // Runs when prepareAsync completes. The VASTPlayerListener is notified before
                    // helperListener.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {
                        
                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            // Send readyCached notification
                            sendReadyCached();
                            
                            if(helperListener != null) {
                                helperListener.onFinishedPrecacheAttempt();
                            }
                        }
                    });
                    
                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
                    {
                        
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent)
                        {
                        }
                    });
                    
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
                    {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra)
                        {
                            // Returning false reports the info event as not handled here; it is
                            // only logged.
                            if(Weltaren.verbose)Log.d(TAG, "onInfo | what = " + what + ", extra = " + extra);
                            
                            return false;
                        }
                    });
                                        
                    try {
                        
                        // The same name is used for the cache write and for the read in onReady,
                        // so both refer to one file in the temp folder.
                        final String assetName = WeltarenUtils.getFileNameFromUrl(pickedMediaFileURL);
                        
                        // Failures after a successful parse raise only the Weltaren event-listener
                        // error. The VASTPlayerListener gets no vastError for them.
                        WeltarenUtils.cacheTempVideo(mContext, pickedMediaFileURL, assetName, new WeltarenCacheListener() {
                                                   			
                            @Override
                            public void onReady() {

                            	// Reads the download back from filesDir/TMP_VIDEO_FILES/assetName.
                            	String path = mContext.getFilesDir().getAbsolutePath();
                                
                                String tmpResourcesPath = path+File.separator+Consts.TMP_VIDEO_FILES;                            

                                File file = new File(tmpResourcesPath, assetName);
                                
                                // MediaPlayer keeps its own duplicate of the descriptor once
                                // setDataSource returns, so closing the stream at the end of the
                                // try does not cut off the prepare started in it.
                                try (FileInputStream input = new FileInputStream(file)) {
                                            
                                    mediaPlayer.setDataSource(input.getFD());
                                    // prepareAsync returns immediately; completion arrives through
                                    // the onPrepared listener set above.
                                    mediaPlayer.prepareAsync();
                                }
                                catch(Exception e) {
                                    
                                	// If opening the file or setting the data source fails,
                                	// neither vastReadyAndCached nor
                                	// helperListener.onFinishedPrecacheAttempt is called; only the
                                	// global event listener hears of it.
                                	if(Weltaren.getEventListener() != null) {
                                        mUIThreadHandler.post(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                                            }
                                        });
                                    }
                                    
                                    if(Weltaren.verbose)e.printStackTrace();
                                }
                            }            			
                       });                        

                    } catch (Exception e) {
                        
                    	// Catches exceptions thrown synchronously by getFileNameFromUrl or
                    	// cacheTempVideo, before any cache callback runs.
                    	if(Weltaren.getEventListener() != null) {
                            mUIThreadHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                                }
                            });
                        }
                    	
                        if(Weltaren.verbose)e.printStackTrace();
                    }
                }
                else {
                    
                	// A parse failure on this path is reported to both the global event listener
                	// and, through sendError, the VASTPlayerListener.
                	if(Weltaren.getEventListener() != null) {
                        mUIThreadHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                Weltaren.getEventListener().onError(WeltarenError.CLIENT_ERROR_FAILED_CACHING_AD);
                            }
                        });
                    }
                	
                    // Send corresponding error code
                    sendError(errorCode);
                }
            }
        });
        
        vastThread.start();
    }
    
    /**
     * Checks only that a parse succeeded; it does not check that the video has been cached or the
     * player prepared.
     */
    public void playCachedVideo()
    {
        if(Weltaren.verbose)Log.d(TAG, "playFullScreen");
        
        if(vastModel != null) {
            
            final Intent vastPlayerIntent = new Intent(mContext, VastVideoActivity.class);
            
            // Both play methods use this same key for the model, and the launched activity has to
            // read it under the same string.
            vastPlayerIntent.putExtra("com.nexage.android.vast.player.vastModel", vastModel);
            
            mContext.startActivity(vastPlayerIntent);
        }
        else {
            
            if(Weltaren.verbose)Log.w(TAG, "vastModel is null; nothing to play");
        }
    }
    
    /**
     * Same as playCachedVideo, plus the title, passed as given, including null.
     */
    public void playCachedVideoPopup(String vastTitle)
    {
        if(Weltaren.verbose)Log.d(TAG, "playInPopup");
        
        if(vastModel != null) {
            
            final Intent vastPlayerIntent = new Intent(mContext, VastVideoPopupActivity.class);
            
            vastPlayerIntent.putExtra("com.nexage.android.vast.player.vastModel", vastModel);
            vastPlayerIntent.putExtra(EXTRA_KEY_VAST_TITLE, vastTitle);
            
            mContext.startActivity(vastPlayerIntent);
        }
        else {
            
            if(Weltaren.verbose)Log.w(TAG, "vastModel is null; nothing to play");
        }
    }
    
    /**
     * Result codes shared by VASTProcessor.process, where 0 means success, and by vastError. This
     * class raises ERROR_XML_OPEN_OR_READ and ERROR_VIDEO_SERVER_404 itself; other codes arrive
     * from the processor.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    public static final int ERROR_XML_PARSE = 3;
    public static final int ERROR_SCHEMA_VALIDATION = 4;
    public static final int ERROR_POST_VALIDATION = 5;
    public static final int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public static final int ERROR_VIDEO_PLAYBACK = 7;
    public static final int ERROR_VIDEO_SERVER_404 = 8;
    
    /**
     * Of these callbacks, this class invokes only vastReady, vastReadyAndCached and vastError,
     * always on the main thread.
     */
    public interface VASTPlayerListener
    {
        void vastReady();
        void vastReadyAndCached();
        void vastError(int error);
        void vastClick();
        void vastDismiss();
        void vastComplete();
    }
    
    /**
     * Bound to the main looper so worker threads can post global event listener errors to the UI
     * thread. Initialized with the instance, so it exists before any load starts.
     */
    private Handler mUIThreadHandler = new Handler(Looper.getMainLooper());   
    
}
