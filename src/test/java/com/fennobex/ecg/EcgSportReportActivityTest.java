/*
 * Fills the local session table and per-minute table for one finished session, both keyed by the
 * same start time, then opens the report with that key as its time extra. It checks what the
 * report uploads to the test server (one row per minute, the rows' heart rates, the felt effort)
 * and what it shows (average heart rate, share of minutes in range).
 */
package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.db.SportRecordDb;
import com.fennobex.comm.utils.App;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.EcgSportReportActivity;
import com.fennobex.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EcgSportReportActivityTest {

    /**
     * Key shared by the session row, each minute row and the intent's time extra, in the same
     * yyyyMMddHHmmss form as the app's record times.
     */
    private static final String START = "20260105080000";

    @Before
    public void setUp() {
        TestServer.get();
        App.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void sessionUploadedAndReportShown() {
        Store.User u = EcgTestSupport.signIn(true);
        ContentValues row = new ContentValues();
        row.put("start_time", START);
        row.put("sport_warmupstartime", "20260105080200");
        row.put("sport_starttime", "20260105080700");
        row.put("sport_stoptime", "20260105081000");
        row.put("sport_recoverystartime", "20260105081000");
        row.put("measure_stoptime", "20260105081500");
        row.put("target_hr_min", 114);
        row.put("target_hr_max", 136);
        row.put("targer_stepfreq_min", 100);
        row.put("targer_stepfreq_max", 130);
        row.put("sport_continueminutes", 3);
        row.put("sport_avgnhr", 132);
        row.put("sport_maxhr", 150);
        row.put("sport_minhr", 118);
        // This answer is uploaded as sportFeel 3, the same value the session test gets from its
        // radio button.
        row.put("tired_choice", "有些吃力");
        SportRecordDb.getInstance().insert(row);
        // Each pair is one minute's average heart rate and step frequency.
        int[][] minutes = {{120, 110}, {125, 115}, {150, 140}};
        for (int i = 0; i < minutes.length; i++) {
            ContentValues m = new ContentValues();
            m.put("start_time", START);
            m.put("record_time", "2026010508" + (8 + i) + "00");
            m.put("avghr", minutes[i][0]);
            m.put("stepfreq", minutes[i][1]);
            m.put("sporttype", 2);
            EcgMinuteRecordDb.getInstance().insert(m);
        }

        EcgSportReportActivity a = Robolectric.buildActivity(EcgSportReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EcgSportReportActivity.class).putExtra("time", START))
                .setup().get();
        TextView avg = a.findViewById(R.id.sft_avgHr);
        TestServer.await(() -> avg.getText().length() > 0);

        JSONObject stored = u.records("sportReport").get(0);
        // Three minute rows go up, in table order, so the third carries 150.
        assertEquals(3, stored.getJSONArray("sportDataUploads").size());
        assertEquals(150, stored.getJSONArray("sportDataUploads").getJSONObject(2).getIntValue("heart"));
        assertEquals("3", stored.getString("sportFeel"));
        // The shown average is the row's stored 132, not the minute mean (120 + 125 + 150) / 3 ≈
        // 131.7; in the next check, 120 and 125 fall within 114..136 but 150 does not, 2 / 3 ≈
        // 66.7 %, shown as 67%.
        assertEquals("132", avg.getText().toString());
        // two of the three minutes within 114..136
        assertEquals("67%", ((TextView) a.findViewById(R.id.sft_hr_standard)).getText().toString());
    }
}
