/*
 * Robolectric tests for four app widgets. Each test builds a Host activity with Robolectric, puts
 * one widget in it, drives it with clicks or with synthetic touches from touch(), and then checks
 * what the widget shows or reports. Host records its MyCallback calls in order, so the dialog test
 * can check which buttons reached it. The ruler test keeps every value the listener reports and
 * checks only the last one. The ECG review test checks only that drawing completes.
 */
package com.fennobex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennobex.R;
import com.fennobex.appcommon.MyCallback;
import com.fennobex.comm.ecgemerview.EcgDispData;
import com.fennobex.comm.ecgemerview.StaticReviewEcgView;
import com.fennobex.comm.widget.DecimalScaleRulerView;
import com.fennobex.comm.widget.myedittext.ClearEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Widget rules; a plain Application, as the widgets need nothing of the app's start-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetsTest {

    /**
     * The dialog test hands this activity to MyDialog and expects the dialog's buttons to reach it
     * through MyCallback.
     */
    public static class Host extends Activity implements MyCallback {
        /**
         * Callback names in arrival order. The dialog test compares the whole list, so an extra,
         * missing or reordered call fails it.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void okCallback(Object o) {
            // The argument is ignored; only which callback ran is recorded.
            calls.add("ok");
        }

        @Override
        public void cancleCallback(Object o) {
            calls.add("cancel");
        }
    }

    /**
     * Sends one single-pointer event at (x, 10) through the view's normal dispatch path, with down
     * and event time both set to now. Only x varies between calls. The event comes from a pool via
     * obtain, so it is recycled once dispatched.
     */
    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void myDialogButtonsCloseItAndCallTheHost() {
        // setup() takes the activity through create, start and resume, so it has a live window for
        // the dialog to attach to.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MyDialog dialog = new MyDialog(host, R.layout.dialog_del_binded_device, R.style.DialogTheme);
        dialog.showDialog();
        // The ok button is found through the latest dialog Robolectric saw shown; the cancel
        // button is later found through the dialog object itself.
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.my_dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        // The same dialog instance is shown again after being dismissed, so the test expects it to
        // be reusable.
        dialog.showDialog();
        dialog.findViewById(R.id.my_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("ok", "cancel"), host.calls);
    }

    @Test
    public void rulerValueFollowsTheDrag() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        DecimalScaleRulerView ruler = new DecimalScaleRulerView(host);
        host.setContentView(ruler);
        ruler.setParam(10, 56, 42, 24, 24, 24);
        // spanFactor 1: each tick is a tenth; 250 px to the left is 25 ticks up.
        ruler.initViewParam(50, 0, 150, 1);
        final List<Float> values = new ArrayList<>();
        ruler.setValueChangeListener(values::add);
        // The drag runs 600 → 450 → 350, 250 px to the left in all. From 50 that gives 50 + 25 ×
        // 0.1 = 52.5, which works out to 10 px per tick.
        touch(ruler, MotionEvent.ACTION_DOWN, 600);
        touch(ruler, MotionEvent.ACTION_MOVE, 450);
        touch(ruler, MotionEvent.ACTION_UP, 350);
        // A delta of 0 demands an exact float match; values reported during the move are not
        // checked.
        assertEquals(52.5f, values.get(values.size() - 1), 0f);

        // spanFactor 10: whole units; a drag past the end stops at the maximum.
        ruler.initViewParam(100, 0, 120, 10);
        touch(ruler, MotionEvent.ACTION_DOWN, 600);
        // At 10 px per tick, 30 px to the left is 3 whole units, so 100 + 3 = 103.
        touch(ruler, MotionEvent.ACTION_UP, 570);
        assertEquals(103f, values.get(values.size() - 1), 0f);
        touch(ruler, MotionEvent.ACTION_DOWN, 600);
        // The ruler starts at 103, and 600 px would add 60 units to reach 163, past the maximum of
        // 120, so the test expects 120.
        touch(ruler, MotionEvent.ACTION_UP, 0);
        assertEquals(120f, values.get(values.size() - 1), 0f);
    }

    @Test
    public void clearEditTextClearsOnlyFromItsIcon() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ClearEditText edit = new ClearEditText(host);
        host.setContentView(edit);
        // Focus and text are both in place before any touch. The test then expects only the touch
        // near the right edge to clear the text.
        edit.requestFocus();
        edit.setText("user01");
        // Exact 400 × 100 bounds make the touch positions meaningful: x = 20 is near the left edge
        // and x = 395 is 5 px inside the right edge.
        edit.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        edit.layout(0, 0, 400, 100);

        touch(edit, MotionEvent.ACTION_DOWN, 20);
        touch(edit, MotionEvent.ACTION_UP, 20);
        assertEquals("user01", edit.getText().toString());

        touch(edit, MotionEvent.ACTION_DOWN, 395);
        touch(edit, MotionEvent.ACTION_UP, 395);
        assertTrue(edit.getText().toString().isEmpty());
    }

    /**
     * No assertion follows; the test passes if draw returns without throwing.
     */
    @Test
    public void reviewOfARecordingShorterThanTheViewDraws() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        StaticReviewEcgView review = new StaticReviewEcgView(host);
        host.setContentView(review);
        EcgDispData[] samples = new EcgDispData[40];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = new EcgDispData();
            // Sample values cycle through 0 to 9, and the heart rate stays fixed at 70.
            samples[i].data = i % 10;
            samples[i].heartrate = 70;
        }
        review.setDispData(samples);
        review.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        review.layout(0, 0, 480, 240);
        // 40 samples are fewer than the 480 px width holds: the trace stops at the last one
        review.draw(new Canvas(Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888)));
    }
}
