/*
 * Keeps one Typeface per font name for the whole process: the first request builds it from
 * assets/fonts/<name>.ttf, and later requests get the same instance.
 */
package com.beltetor.music.player.Helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts kept under assets/fonts once and hands out the cached typefaces.
 */
public class TypefaceHelper {

    private static final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String name) {
        // Locking the map makes the look-up and the creation one step, so two threads asking for a
        // new name create it only once.
        synchronized (mTypefaces) {
            Typeface typeface = mTypefaces.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                mTypefaces.put(name, typeface);
            }
            return typeface;
        }
    }
}
