package com.fennobex.comm.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.fennobex.widget.ContainsEmojiEditText;

/**
 * Name field: takes no emoji.
 */
public class LimitEditText extends ContainsEmojiEditText {

    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
