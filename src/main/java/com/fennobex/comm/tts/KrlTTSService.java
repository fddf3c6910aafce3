/*
 * Turns text received in intents into speech through the com.iflytek.cloud synthesizer. Each
 * intent's "text" extra is either spoken at once or, while the synthesizer is still speaking,
 * appended to a list. When an utterance completes, the head of that list is spoken five seconds
 * later. The synthesizer is created on the first speak call and reused afterwards, so every
 * utterance shares the same voice, speed and volume settings.
 */
package com.fennobex.comm.tts;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;

public class KrlTTSService extends IntentService implements SynthesizerListener {

    private String TAG = getClass().getName();
    private SpeechSynthesizer mTts;
    /**
     * Holds texts that arrived while an utterance was playing, in arrival order; onCompleted takes
     * one entry from the front per completion.
     */
    private ArrayList<String> mSpeakStringList = new ArrayList<String>();

    public KrlTTSService() {
        super("000");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化语音SDK，设置应用appid
        SpeechUtility.createUtility(KrlTTSService.this, "appid=YOUR_APP_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String stringExtra = intent.getStringExtra("text");
        // With no synthesizer yet nothing can be speaking, so both the null case and the idle case
        // go straight to speak.
        if (mTts != null) {
            if (mTts.isSpeaking()) {
                mSpeakStringList.add(stringExtra);
            } else {
                speak(stringExtra);
            }
        } else {
            speak(stringExtra);
        }

    }

    /**
     * Builds and configures the synthesizer only on first use; later calls go straight to
     * startSpeaking, which reports back through this service's listener methods, onCompleted in
     * particular.
     */
    private void speak(String stringExtra) {
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(KrlTTSService.this, null);
            // 设置发音人、语速和音量
            mTts.setParameter("voice_name", "xiaoyan");
            mTts.setParameter("speed", "50");
            mTts.setParameter("volume", "80");
            // 使用云端合成
            mTts.setParameter("engine_type", "cloud");
        }
        mTts.startSpeaking(stringExtra, this);
    }

    // 语音合成缓冲进度
    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    // 语音合成开始
    @Override
    public void onSpeakBegin() {
    }

    // 语音合成暂停
    @Override
    public void onSpeakPaused() {
    }

    // 语音合成播放进度
    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    // 语音合成继续
    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onCompleted(SpeechError error) {
        // Speaks the head of the list five seconds later, posted to the main thread instead of
        // blocking the thread that delivers the callback.
        if (mSpeakStringList.size() > 0) {
            final String next = mSpeakStringList.remove(0);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    speak(next);
                }
            }, 5000);
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        Log.d(TAG, "onEvent");
    }
}
