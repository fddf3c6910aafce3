/* Stand-in for the iFlytek MSC SDK's InitListener (see SpeechSynthesizer): told when the engine is ready. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
