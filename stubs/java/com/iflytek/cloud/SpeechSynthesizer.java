/*
 * Stand-in for the iFlytek MSC SDK's SpeechSynthesizer, handing on to Android's TextToSpeech: the text is spoken
 * by the device's engine once it is ready; "speed" (0-100, 50 = normal) and "volume" (0-100) are applied, the
 * other parameters (voice_name, engine_type) have no counterpart and are kept only. Progress goes to the
 * SynthesizerListener on the main thread.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Speech is queued on Android's TextToSpeech, and text given before the engine is ready is held
 * until onInit, only the latest such text being kept. Only onSpeakBegin and onCompleted reach the
 * listener, both posted on the main thread. The iFlytek SDK also reports buffer and speaking
 * progress, but this stub never calls the progress, pause, resume or event methods.
 */
public class SpeechSynthesizer {

    private final Map<String, String> params = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    private boolean ready;
    private boolean speaking;
    private String pendingText;
    private SynthesizerListener listener;
    private int nextId;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (initListener != null) {
                    initListener.onInit(ready ? 0 : status);
                }
                if (pendingText != null) {
                    String t = pendingText;
                    pendingText = null;
                    if (ready) {
                        speakNow(t);
                    } else {
                        finish(new SpeechError(status, "TextToSpeech init failed"));
                    }
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSpeakBegin();
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                finish(null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(new SpeechError(-1, "TextToSpeech error"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public synchronized boolean isSpeaking() {
        return speaking;
    }

    public synchronized int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        speaking = true;
        if (ready) {
            speakNow(text);
        } else {
            pendingText = text;
        }
        return 0;
    }

    private void speakNow(String text) {
        tts.setSpeechRate(number("speed", 50) / 50f);
        Bundle b = new Bundle();
        b.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, number("volume", 100) / 100f);
        tts.speak(text, TextToSpeech.QUEUE_ADD, b, "utt" + (nextId++));
    }

    private int number(String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private void finish(final SpeechError error) {
        synchronized (this) {
            speaking = false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCompleted(error);
                }
            }
        });
    }
}
