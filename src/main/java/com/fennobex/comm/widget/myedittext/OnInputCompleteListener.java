package com.fennobex.comm.widget.myedittext;

/**
 * <p>监听输入完成</p>
 */

public interface OnInputCompleteListener {

    /**
     * <p>输入完成后执行</p>
     */
    void onInputComplete();

}
