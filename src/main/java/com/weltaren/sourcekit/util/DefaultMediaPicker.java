/*
 * Implements VASTMediaPicker for VASTProcessor. The display metrics are read from the Context on
 * every call, so the target area follows the current orientation and size rather than a cached
 * value. Only the media files that pass both filters compete on area.
 */
package com.weltaren.sourcekit.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.weltaren.sourcekit.vast.model.VASTMediaFile;
import com.weltaren.sourcekit.vast.processor.VASTMediaPicker;

import java.util.Arrays;
import java.util.List;

/**
 * Picks, among the media files with a URL and a type the device plays, the one whose area is
 * closest to the screen's. The first such file wins a tie; null when none fits.
 */
public class DefaultMediaPicker implements VASTMediaPicker {

    private static final List<String> SUPPORTED_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private Context mContext;

    public DefaultMediaPicker(Context context) {
        mContext = context;
    }

    @Override
    public VASTMediaFile pickVideo(List<VASTMediaFile> mediaFiles) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Widened to long before multiplying, so large dimensions cannot overflow int.
        long screenArea = (long) metrics.widthPixels * metrics.heightPixels;

        VASTMediaFile picked = null;
        // Starting at Long.MAX_VALUE means the first eligible file always wins its comparison,
        // because no real difference can reach that value.
        long pickedDiff = Long.MAX_VALUE;
        for (VASTMediaFile mediaFile : mediaFiles) {
            if (mediaFile.getUrl() == null || mediaFile.getUrl().length() == 0) continue;
            // The type is trimmed and lower-cased first, so " Video/MP4 " matches "video/mp4"; a
            // file with no type is skipped.
            if (mediaFile.getType() == null || !SUPPORTED_TYPES.contains(mediaFile.getType().trim().toLowerCase())) continue;

            // On a 1080x1920 screen (2,073,600 px), a 1280x720 file gives a difference of
            // 1,152,000 and a 1920x1080 file gives 0, so the second one is picked. A file whose
            // size attributes were missing has area 0, so its difference is the whole screen area,
            // and it can still win if it is the only playable file.
            long diff = Math.abs((long) mediaFile.getWidth() * mediaFile.getHeight() - screenArea);
            if (diff < pickedDiff) {
                picked = mediaFile;
                pickedDiff = diff;
            }
        }
        return picked;
    }
}
