/*
 * Downloads images through a single app-wide Volley RequestQueue. The result goes to an optional
 * listener and, if a file name is given, is also written as a PNG under the app's internal files
 * directory and handed to an optional BitmapHolder. Call order matters: the listener's onSuccess
 * fires before the save, so a failed save leads to onFailure after onSuccess for the same request.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.weltaren.view.BitmapHolder;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VolleyManager {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static VolleyManager mInstance = null;

    /**
     * Not created in getInstance but on the first download, since that is where a context is
     * actually used.
     */
    private RequestQueue mQueue;

    /**
     * The context argument is not read here; it only matters for the queue creation inside
     * downloadImageUsingVolley.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyManager();
        }

        return mInstance;
    }

    public void downloadImageUsingVolley(final Context context, final VolleyImageListener volleyImageListener,
                                         final String url, final String fileNameToSave, final BitmapHolder bitmapHolder,
                                         final String fileSaveSubFolder) {

        // One queue (and its dispatcher threads) serves every download.
        if (mQueue == null) {
            // The application context is used so the long-lived queue does not keep the caller's
            // context, such as an Activity, alive.
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Passing 0 for both maximum width and height means Volley does not downscale. ARGB_8888
        // stores 4 bytes per pixel, so a 1000x1000 image needs about 4 MB.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap bitmapResponse) {

                //SUCCESS
                if (volleyImageListener != null) {
                    volleyImageListener.onSuccess(bitmapResponse);
                }

                // A null file name skips both the save and the BitmapHolder update, so the bitmap
                // then reaches only the listener.
                if (fileNameToSave != null) {
                    //and if we need to save it to user device, let's do that.

                    boolean success = saveBitmapToDevice(context, bitmapResponse, fileNameToSave, fileSaveSubFolder);

                    if (!success && volleyImageListener != null) {
                        volleyImageListener.onFailure();
                    }

                    // The holder gets the bitmap even when the save failed, but only when a file
                    // name was given.
                    if (bitmapHolder != null) {
                        bitmapHolder.setBitmap(bitmapResponse);
                    }
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                //FAILURE
                if (volleyImageListener != null) {
                    // Any Volley error, such as a network failure, timeout or decode failure,
                    // arrives here. It is reported without details.
                    volleyImageListener.onFailure();
                }
            }
        });

        mQueue.add(imageRequest);
    }

    // returns false when the output file could not be opened or fully written
    private boolean saveBitmapToDevice(Context context, Bitmap bitmap, String fileName, String fileSaveSubFolder) {

        String internalAppFilesFolder = context.getFilesDir().getAbsolutePath();
        // A null or empty subfolder writes straight into filesDir. A subfolder "x" gives
        // filesDir/x.
        String folderPath = TextUtils.isEmpty(fileSaveSubFolder) ?
                            internalAppFilesFolder               :
                            (internalAppFilesFolder + File.separator + fileSaveSubFolder);

        File folder = new File(folderPath);
        if (!folder.exists()) {
            // mkdir creates only the last path level, and its result is ignored. If the folder
            // still does not exist, FileOutputStream below throws, which returns false.
            folder.mkdir();
        }

        File file = new File(folderPath, fileName);
        FileOutputStream fout;
        try {
            // An existing file of the same name is overwritten.
            fout = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // PNG is lossless, so Android ignores the quality value 100 for this format.
        boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);

        try {
            fout.flush();
            fout.close();
        } catch (IOException e) {
            // A flush or close failure reports false even if compress succeeded.
            return false;
        }

        return saved;
    }
}
