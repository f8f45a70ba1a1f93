package com.rl.vdp.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtil {

    /** A short Snackbar with the message, shown in the CoordinatorLayout that holds the view. */
    public static Snackbar ShortSnackbar(View view, String message) {
        return Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
    }
}
