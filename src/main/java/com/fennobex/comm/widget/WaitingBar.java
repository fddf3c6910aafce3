package com.fennobex.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning indicator shown while devices are searched for.
 */
public class WaitingBar extends ProgressBar {

    public WaitingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
