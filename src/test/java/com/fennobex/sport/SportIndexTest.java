/*
 * Robolectric tests of SportIndexActivity against the test server: the diary tile and the prompt
 * after an interrupted sport session. Each test first builds a SportTestSupport, which resets the
 * diary-table and event-bus singletons and signs in a user; a weight of 0 leaves weight and height
 * out of the profile. The diary tests click the tile, wait for the server's answer, then check
 * either the started diary with UserData.userweight set or the toast and no started screen. The
 * resume test seeds the "AppCrash" preferences and builds the screen three times to follow the
 * flags through both dialog buttons.
 */
package com.fennobex.sport;

import static com.fennobex.sport.SportTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.fennobex.R;
import com.fennobex.TestServer;
import com.fennobex.main.sportsManagement.sportsDiary.SportsDiaryDetailActivity;
import com.fennobex.main.sportsManagement.sportsHome.SportIndexActivity;
import com.fennobex.main.sportsManagement.todayTask.sportsMonitor.DeviceConnectActivity;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sports home: the diary tile through the BMI check, and the prompt after an interrupted session. */
@RunWith(RobolectricTestRunner.class)
public class SportIndexTest {

    /** the diary tile opens the day view once the server answers the user's stored weight */
    @Test
    public void diaryTileOpensTheDiaryWithTheStoredWeight() {
        // Built only for its side effects: a signed-in user whose profile stores 60 kg.
        new SportTestSupport(60);
        SportIndexActivity index = Robolectric.buildActivity(SportIndexActivity.class).setup().get();
        index.findViewById(R.id.diary).performClick();
        // The tile's answer comes from the server asynchronously, so this waits until some screen
        // has been started.
        TestServer.await(() -> shadowOf(index).peekNextStartedActivity() != null);
        // next throws an AssertionError unless the started screen is the diary detail, and it
        // creates and resumes that screen.
        next(index, SportsDiaryDetailActivity.class);
        // The weight the server answered is copied into the static UserData.userweight.
        assertEquals(60, UserData.userweight, 1e-9);
    }

    /** no stored weight: the tile stops with the prompt and opens no diary */
    @Test
    public void diaryNeedsTheUsersWeight() {
        // A weight of 0 skips the profile's weight and height.
        new SportTestSupport(0);
        SportIndexActivity index = Robolectric.buildActivity(SportIndexActivity.class).setup().get();
        index.findViewById(R.id.diary).performClick();
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您尚未录入体重信息，请您先填写问卷", ShadowToast.getTextOfLatestToast());
        // The tile started no screen.
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    /** an interrupted sport session: the prompt on resume; 取消 clears the crash flag, 确定 reconnects the device */
    @Test
    public void resumePromptAfterAnInterruptedSession() {
        new SportTestSupport(60);
        // Mode 0 is a private preferences file; commit writes synchronously, so the flag is in
        // place before the screen is built.
        SharedPreferences crash = RuntimeEnvironment.getApplication().getSharedPreferences("AppCrash", 0);
        crash.edit().putBoolean("crash", true).commit();

        SportIndexActivity index = Robolectric.buildActivity(SportIndexActivity.class).setup().get();
        // The prompt is already showing once setup has run.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // 确定 sets continueLastSport and starts DeviceConnectActivity.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(index.getMainLooper()).idle();
        assertTrue(crash.getBoolean("continueLastSport", false));
        assertEquals(DeviceConnectActivity.class.getName(),
                shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // A second screen reads the flags as the first one left them.
        SportIndexActivity second = Robolectric.buildActivity(SportIndexActivity.class).setup().get();
        prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // 取消 must clear both crash and continueLastSport.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(second.getMainLooper()).idle();
        assertFalse(crash.getBoolean("crash", true));
        assertFalse(crash.getBoolean("continueLastSport", true));

        // With crash cleared no new prompt appears, so the latest alert dialog Robolectric knows
        // of is not showing.
        Robolectric.buildActivity(SportIndexActivity.class).setup();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
