package com.fennobex.comm.tts;

import android.content.Context;

/**
 * The voice of a screen: keeps the context whose prompts it speaks (prompts go through TTSFactory).
 */
public class TTS {

    private final Context context;

    public TTS(Context context) {
        this.context = context;
    }
}
