package com.nicky.framework.slidinglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root container of a settings page's tables.
 */
public class SlidingLayout extends LinearLayout {

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
