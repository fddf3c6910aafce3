/*
 * Filters its input at construction time: the constructors call init, which appends one more
 * InputFilter after any existing ones, such as a length limit from XML. The filter walks the
 * incoming text by code point and keeps everything for which isEmoji is false.
 */
package com.fennobex.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji (symbol characters and characters outside the basic plane) from what is
 * typed or set.
 */
public class ContainsEmojiEditText extends EditText {

    public ContainsEmojiEditText(Context context) {
        super(context);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                // Stepping by code point keeps surrogate pairs together, so a character above
                // U+FFFF is dropped whole and never leaves half a pair.
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int n = Character.charCount(cp);
                    if (isEmoji(cp)) {
                        dropped = true;
                    } else {
                        kept.append(source, i, i + n);
                    }
                    i += n;
                }
                // null accepts the input unchanged. Example: typing a, then a character above
                // U+FFFF, then b gives "ab".
                return dropped ? kept : null;
            }
        };
        setFilters(filters);
    }

    static boolean isEmoji(int codePoint) {
        int type = Character.getType(codePoint);
        // Rejects supplementary code points, OTHER_SYMBOL characters, lone surrogates and the two
        // listed format code points.
        return Character.isSupplementaryCodePoint(codePoint) || type == Character.OTHER_SYMBOL
                || type == Character.SURROGATE || codePoint == 0xFE0F || codePoint == 0x200D;
    }
}
