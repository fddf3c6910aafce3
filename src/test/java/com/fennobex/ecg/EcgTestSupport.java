/*
 * Signs a user in on the test server and, when asked, adds a sport questionnaire with age 40 and
 * resting rate 70, from which the ECG tests expect the target range 114~136. The same user name
 * and age go into local prefs.
 */
package com.fennobex.ecg;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.TestServer;
import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.server.Store;

import org.robolectric.RuntimeEnvironment;

/** A signed-in user on the server replacement, with a sport questionnaire when asked. */
final class EcgTestSupport {

    private EcgTestSupport() {
    }

    static Store.User signIn(boolean questionnaire) {
        Store.User u = TestServer.signIn("ecg");
        if (questionnaire) {
            JSONObject q = new JSONObject();
            q.put("age", 40);
            q.put("restHeartRate", 70);
            q.put("level", "1");
            q.put("daysPerWeek", 3);
            q.put("time", "2026-01-01 08:00");
            u.records("sportQuestionnaire").add(q);
        }
        CommonDataSharedPrefes prefs = new CommonDataSharedPrefes(RuntimeEnvironment.getApplication());
        prefs.setUserName(u.userName);
        prefs.setUserAge(40);
        return u;
    }
}
