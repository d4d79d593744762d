package com.dratenex.hd.video.music.player.VideoPlayer;

import android.content.Context;

/**
 * The screen's size in "pixel", or else in density-independent pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context, String unit) {
        return inUnit(context, unit, context.getResources().getDisplayMetrics().widthPixels);
    }

    public static int getScreenHeight(Context context, String unit) {
        return inUnit(context, unit, context.getResources().getDisplayMetrics().heightPixels);
    }

    private static int inUnit(Context context, String unit, int pixels) {
        return "pixel".equals(unit) ? pixels : (int) (pixels / context.getResources().getDisplayMetrics().density);
    }
}
