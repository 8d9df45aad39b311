/*
 * Picks resources for the current theme. Each getter asks the Common application object for the
 * theme on every call and chooses between a dark and a light variant. Drawables come back as
 * resource ids and colours as resolved colour values. The background gradient combines two of
 * those colours, and getIcon finds icons by name at run time.
 */
package com.beltetor.music.player.Helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.beltetor.music.player.Utils.Common;
import com.crawlbuzz.mplay.android.R;

/**
 * Colours and drawables of the current theme (Common.getCurrentTheme(): 0 dark, else light).
 */
public class UIElementsHelper {

    /**
     * Read on every call, with no cached state, so a theme change shows up on the next call; the
     * application context must be a Common or the cast throws.
     */
    private static boolean isLight(Context context) {
        return ((Common) context.getApplicationContext()).getCurrentTheme() != 0;
    }

    /**
     * Resolves the chosen id to an actual colour value, not an id, so callers can pass the result
     * straight to colour setters.
     */
    private static int color(Context context, int dark, int light) {
        return context.getResources().getColor(isLight(context) ? light : dark);
    }

    public static int getGridViewCardBackground(Context context) {
        return isLight(context) ? R.drawable.card_background_light : R.drawable.card_background_dark;
    }

    /**
     * The same patch drawable serves both themes, so the context is not consulted.
     */
    public static int getEmptyColorPatch(Context context) {
        return R.drawable.empty_color_patch;
    }

    /**
     * Like the square patch, the circular one does not change with the theme.
     */
    public static int getEmptyCircularColorPatch(Context context) {
        return R.drawable.empty_color_patch_circular;
    }

    public static int getSmallTextColor(Context context) {
        return color(context, R.color.small_text_dark, R.color.small_text_light);
    }

    public static int getThemeBasedTextColor(Context context) {
        return color(context, R.color.text_dark, R.color.text_light);
    }

    public static int getGridViewBackground(Context context) {
        return color(context, R.color.grid_background_dark, R.color.grid_background_light);
    }

    public static int getBackgroundColor(Context context) {
        return color(context, R.color.background_dark, R.color.background_light);
    }

    public static Drawable getBackgroundGradientDrawable(Context context) {
        // The top edge takes the grid background colour, and the bottom edge takes the general
        // background colour of the same theme.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                getGridViewBackground(context), getBackgroundColor(context) });
    }

    /**
     * A drawable by name, e.g. "ic_action_overflow"; the light theme uses name + "_light".
     */
    public static int getIcon(Context context, String name) {
        // getIdentifier returns 0 when no drawable has the name, e.g. a light theme asking for
        // "ic_x_light" when only "ic_x" exists.
        return context.getResources().getIdentifier(name + (isLight(context) ? "_light" : ""), "drawable",
                context.getPackageName());
    }
}
