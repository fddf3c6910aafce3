/*
 * Robolectric tests of separate rules used during a session, each built without the full screen
 * flow. They cover BLE heart-rate notifications and the connection state through
 * `HeartBluetoothThreadBle` and a simulated watch, heart-rate zones from a saved prescription,
 * per-minute records in `EcgMinuteRecordDb`, the reason check of the stop dialog, and the queuing
 * of voice prompts in `KrlTTSService`. Results are read from static holders such as `EcgDispInfo`,
 * `HeartBluetoothInfo` and `SportDIspInfo`, which the code under test writes.
 */
package com.fennobex.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.comm.blutooth.DeviceManager;
import com.fennobex.comm.blutooth.HeartBluetoothThreadBle;
import com.fennobex.comm.db.EcgMinuteRecordDb;
import com.fennobex.comm.dialog.SportsTerminateChoiceDialog;
import com.fennobex.comm.ecgdata.EcgDataMamager;
import com.fennobex.comm.sportecg.HuierEcgManager;
import com.fennobex.comm.sportecg.HuierPrescriptionManager;
import com.fennobex.comm.sportecg.SportingTargetEcgManager;
import com.fennobex.comm.tts.KrlTTSService;
import com.fennobex.comm.utils.App;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;
import com.fennobex.model.comm.ecgdata.EcgDispInfo;
import com.fennobex.model.comm.sportecg.SportDIspInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the session's phases rest on: heart rate from the watch, lost data/connection, zones, stop reasons. */
@RunWith(RobolectricTestRunner.class)
public class EcgRulesTest {

    @Test
    public void heartRateFromTheWatchAndLostConnection() {
        HeartRateWatch watch = new HeartRateWatch("honor watch GS", "11:22:33:44:55:66");
        new DeviceManager().saveBluetoothDevice("11:22:33:44:55:66", DeviceManager.Device_Ecg_Addr);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives `App` a current activity before the Bluetooth thread is built from the shared
        // `EcgDataMamager`.
        App.getInstance().setCurrentActivity(screen);
        EcgDataMamager data = EcgDataMamager.getInstance();
        data.setSportEcgManager(new HuierEcgManager());
        HeartBluetoothThreadBle ble = new HeartBluetoothThreadBle(data, null);

        ble.connectDevice();
        watch.connect();
        ShadowLooper.idleMainLooper();
        // A `device_connected` value of 1 is what the connected state looks like once the watch
        // accepts and the main looper has run.
        assertEquals(1, HeartBluetoothInfo.device_connected);

        watch.heartRate(72);
        assertEquals(72, EcgDispInfo.heartrate);
        // `isCharacterNoChange` returns true on the first call after a notification and false on
        // the next call with none in between, so each call consumes the pending notification.
        assertTrue(ble.getBleManager().isCharacterNoChange());
        // no notification since the last look: the screens pause the timer and ask again
        assertFalse(ble.getBleManager().isCharacterNoChange());

        watch.dropConnection();
        // The value 2 marks the dropped connection, and the service started in response carries
        // its message in the "text" extra.
        assertEquals(2, HeartBluetoothInfo.device_connected);
        assertEquals("设备已断开", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getStringExtra("text"));
    }

    @Test
    public void heartRateZonesOfThePrescription() {
        App.setContext(RuntimeEnvironment.getApplication());
        // With a target of 136/114 and a maximum of 179: 100 bpm falls below the range (type 1,
        // returns false), 120 falls within it (type 2), 150 falls above 136 (type 3) and 185 falls
        // above 179 (type 4).
        HuierPrescriptionManager.saveTargetHeartRate(136, 114);
        HuierPrescriptionManager.saveMaxHr(179);
        SportingTargetEcgManager target = new SportingTargetEcgManager();
        target.iniPrescription();

        assertFalse(target.addNewSportInfo(100, 110, System.currentTimeMillis()));
        assertEquals(1, SportDIspInfo.sportType);
        assertTrue(target.addNewSportInfo(120, 110, System.currentTimeMillis()));
        assertEquals(2, SportDIspInfo.sportType);
        assertTrue(target.addNewSportInfo(150, 110, System.currentTimeMillis()));
        assertEquals(3, SportDIspInfo.sportType);
        assertTrue(target.addNewSportInfo(185, 110, System.currentTimeMillis()));
        assertEquals(4, SportDIspInfo.sportType);

        // the live status of the session screen: over the maximum is dangerous at any cadence
        HuierPrescriptionManager.saveTargetStepFreq(130, 100);
        HuierEcgManager host = new HuierEcgManager();
        host.iniPrescription();
        List<String> status = new ArrayList<>();
        host.setUpdateSportTypeContact(status::add);
        // The callback receives one status per reading, in order: "shizhong" for 120 bpm and
        // "weixian" for 185 bpm, both at cadence 110.
        host.addNewHr(120, 110, System.currentTimeMillis());
        host.addNewHr(185, 110, System.currentTimeMillis());
        assertEquals(Arrays.asList("shizhong", "weixian"), status);
    }

    @Test
    public void eachMinuteRecordKeepsThatMinutesCadence() {
        App.setContext(RuntimeEnvironment.getApplication());
        HuierPrescriptionManager.saveTargetHeartRate(136, 114);
        HuierPrescriptionManager.saveMaxHr(179);
        HuierPrescriptionManager.saveEcgNoticeSpaceMinutes(5);
        // The target manager is taken from the one a `HuierEcgManager` owns, so the records go
        // through the same objects a session uses.
        SportingTargetEcgManager target = new HuierEcgManager().getSportEcgManager().getmSportingTargetEcgManager();
        // The fixed start time is the key that the database query below filters on.
        target.setStartTime("2026-03-02 09:15:00");
        target.iniPrescription();
        // Each pass feeds 60 readings at 120 bpm with one cadence and then closes the minute with
        // `CalculateSportData`. The expected result is [100, 140], a record per minute, rather
        // than one value mixing both minutes.
        for (int cadence : new int[]{100, 140}) {
            for (int s = 0; s < 60; s++) {
                target.addNewSportInfo(120, cadence, System.currentTimeMillis());
            }
            target.CalculateSportData();
        }
        List<Integer> stored = new ArrayList<>();
        // The query filters on `start_time`, and try-with-resources closes the cursor even when a
        // read fails.
        try (Cursor c = EcgMinuteRecordDb.getInstance().query(null, "start_time=?",
                new String[]{"2026-03-02 09:15:00"}, null)) {
            while (c.moveToNext()) {
                stored.add(c.getInt(c.getColumnIndex("stepfreq")));
            }
        }
        assertEquals(Arrays.asList(100, 140), stored);
    }

    @Test
    public void stoppingEarlyNeedsAReason() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SportsTerminateChoiceDialog dialog = new SportsTerminateChoiceDialog(screen);
        dialog.show();
        // With no reason checked, the OK button shows a toast and leaves the dialog open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择终止运动的原因", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.touyun)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.xiongmen)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Each chosen reason is written as a code followed by a comma, so two boxes give "1,3,".
        assertEquals("1,3,", dialog.getTerminateReason());
    }

    /** a voice prompt that comes while another is spoken follows it five seconds later, posted, not slept on the main thread */
    @Test
    public void queuedVoicePromptFollowsFiveSecondsLater() {
        Application app = RuntimeEnvironment.getApplication();
        // Each start command carries a prompt in "text". Awaiting `getStopSelfId` confirms that
        // the service has handled that command and stopped itself with its start id.
        ServiceController<KrlTTSService> tts = Robolectric.buildService(KrlTTSService.class).create();
        tts.withIntent(new Intent(app, KrlTTSService.class).putExtra("text", "开始热身")).startCommand(0, 1);
        TestServer.await(() -> shadowOf(tts.get()).getStopSelfId() == 1);
        tts.withIntent(new Intent(app, KrlTTSService.class).putExtra("text", "请加快速度")).startCommand(0, 2);
        TestServer.await(() -> shadowOf(tts.get()).getStopSelfId() == 2);
        // the engine gets ready and speaks the first; Robolectric's engine ends it on the main looper
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Robolectric's engine does not call its init listener by itself, so the test reports a
        // successful init by hand.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("开始热身"), engine.getSpokenTextList());
        // Only the first prompt is spoken at first; moving the main looper on by 5 s runs the
        // posted follow-up, which speaks the queued prompt.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("开始热身", "请加快速度"), engine.getSpokenTextList());
    }
}
