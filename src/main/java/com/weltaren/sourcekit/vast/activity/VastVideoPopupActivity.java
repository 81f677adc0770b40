/*
 * Adds a title band to the inherited player by overriding only the wrapVideo hook, so playback,
 * tracking and listeners stay those of VastVideoActivity.
 */
package com.weltaren.sourcekit.vast.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.sourcekit.vast.VASTPlayer;

/**
 * {@link VastVideoActivity} with the ad's title (VASTPlayer.EXTRA_KEY_VAST_TITLE) shown above the
 * video.
 */
public class VastVideoPopupActivity extends VastVideoActivity {

    @Override
    protected View wrapVideo(View videoFrame) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(VASTPlayer.EXTRA_KEY_VAST_TITLE));
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        // Eight density-independent pixels converted to pixels; at density 2.0 this gives 16 px on
        // each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Height 0 with weight 1 gives the video frame all the height the wrapped title leaves.
        layout.addView(videoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }
}
