/*
 * An EditText that adds nothing of its own: each of its three constructors passes its arguments
 * unchanged to ContainsEmojiEditText, so all behavior comes from there.
 */
package com.fennobex.widget;

import android.content.Context;
import android.util.AttributeSet;

//自定义表情的EditText控件
public class CustomEditText extends ContainsEmojiEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
