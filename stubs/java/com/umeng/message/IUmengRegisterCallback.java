/* Stand-in for the Umeng push SDK's IUmengRegisterCallback: told the device token when PushAgent registers. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
