/*
 * Sends text to the speech service as its "text" extra; a null context makes the call do nothing.
 */
package com.fennobex.comm.tts;

import android.content.Context;
import android.content.Intent;

public class TTSFactory {

    public synchronized static void reqSpeak(String speakingText, Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KrlTTSService.class);
        intent.putExtra("text", speakingText);
        context.startService(intent);
    }
}
