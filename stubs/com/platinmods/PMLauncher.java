/*
 * Stand-in for an outside patch module that can't be had here. It loads nothing.
 */
package com.platinmods;

import android.app.Activity;

public class PMLauncher {
    public static void init(Activity activity) {
    }
}
