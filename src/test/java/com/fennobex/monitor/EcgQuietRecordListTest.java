/*
 * Stores resting-ECG records for two users and opens the record list, which must show only the
 * current user's record. Tapping that record's own-report button must open the report for its
 * start time. Deleting through the long-press options dialog must empty both the list and the
 * database. saveUserInfo makes quiet-user current before the list is built.
 */
package com.fennobex.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ListView;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.db.QuietEcgDbManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.main.monitoringData.monitoringDataDetail.heartRate.EcgQuietRecordListActivity;
import com.fennobex.main.quietECG.EcgQuietReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The resting-ECG records of the signed-in user, opened and deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class EcgQuietRecordListTest {

    @Test
    public void listsOpensAndDeletesTheUsersRecords() {
        TestServer.get();
        HuierPrescriptionManager.saveUserInfo(40, "quiet-user", 170, 65);
        QuietEcgDbManager db = QuietEcgDbManager.getInstance();
        db.insertOrUpdate("quiet-user", "2026-12-01 08:00:00", "2026-12-01 08:05:00", 55, 62, 70);
        // A record of another user, which must not be listed.
        db.insertOrUpdate("someone-else", "2026-12-02 08:00:00", "2026-12-02 08:05:00", 58, 64, 75);

        EcgQuietRecordListActivity list = MonitorSupport.start(EcgQuietRecordListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.lsv_ecg_record);
        assertEquals(1, lv.getAdapter().getCount());
        // The row is built straight from the adapter instead of being read from a laid-out list.
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("2026-12-01 08:00:00", ((android.widget.TextView) row.findViewById(R.id.tv_time)).getText());
        // the row's buttons get the ids 0 (own report) and 1 (expert) when bound
        android.view.View self = ((android.view.ViewGroup) row).getChildAt(1);

        self.performClick();
        Intent report = shadowOf(list).getNextStartedActivity();
        assertEquals(EcgQuietReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("2026-12-01 08:00:00", report.getStringExtra("time"));

        // A long press shows a dialog fragment tagged 选项. Idling the looper lets its transaction
        // commit before the fragment is looked up.
        self.performLongClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("选项");
        dialog.getView().findViewById(R.id.btn_slefview_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, lv.getAdapter().getCount());
        // The delete must also remove the row from the database, not just from the adapter.
        assertEquals(0, db.getUserRecord("quiet-user").getCount());
    }
}
