/*
 * Reads the screen's width and height in pixels from the context's display metrics; the unit
 * argument is never read, so every unit gives pixels.
 */
package com.dratenex.hd.video.music.player.VideoPlayer;

import android.content.Context;

/**
 * The screen's size in pixels, the unit the controller asks for ("pixel").
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
