/*
 * Robolectric tests cover the UI and utility pieces: the font demo activity, the click animation's
 * down, up and reset states, loading and playing sounds, text-size fitting, the frame-rate log
 * report, qualified string lookup, and the dimming colour filter. Work that completes on other
 * threads or later is awaited with bounded sleep loops or by idling the main looper, so a hang
 * fails an assertion instead of blocking the run.
 */
package com.amazon.tv.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.amazon.evrotra.view.node.AdjustableSizeTransparentTextView;
import com.amazon.tv.activity.FontDemo;
import com.amazon.tv.animation.ClickAnimation;
import com.amazon.tv.audio.LauncherAudioManager;
import com.amazon.tv.audio.SoundPoolDelegate;
import com.amazon.tv.audio.SoundPoolSystemPlayer;
import com.amazon.tv.ime.R;
import com.amazon.tv.util.FramerateTest;
import com.amazon.tv.util.QualifiedStringResourceCache;
import com.amazon.tv.view.DimmingColorFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void fontDemoOpensWithItsSampleText() {
        // setup drives the activity through create, start and resume, so its layout is inflated
        // before the view is looked up.
        FontDemo demo = Robolectric.buildActivity(FontDemo.class).setup().get();
        TextView sample = demo.findViewById(R.id.font_sample_regular);
        assertEquals(mApp.getString(R.string.font_sample), sample.getText().toString());
    }

    @Test
    public void theClickAnimationRunsDownAndUpAndResets() throws Exception {
        // The view is attached to a resumed activity so the animation runs on a view inside a
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        ClickAnimation click = new ClickAnimation(view, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.clickBackground, "@drawable/click_background").build());
        AtomicBoolean finished = new AtomicBoolean();
        // The listener only fires after the main looper is idled below, which is why finished is
        // checked last.
        click.mListener = () -> finished.set(true);
        long start = SystemClock.uptimeMillis();
        click.mAnimation.setStartTime(start);
        // Asking for the transformation at its start time runs the first frame, which sets the
        // downward direction 1.
        click.mAnimation.getTransformation(start, new Transformation());
        assertEquals(1, click.mDirection);
        // Waits at most 100 × 10 ms, about one second, for the direction to turn to -1 (upward).
        for (int i = 0; i < 100 && click.mDirection != -1; i++) {
            Thread.sleep(10);
        }
        assertEquals(-1, click.mDirection);
        assertEquals(200, click.mDuration);
        // A time 1000 ms after the start is past the 200 ms duration, so the animation ends and
        // the direction resets to 0.
        click.mAnimation.getTransformation(start + 1000, new Transformation());
        assertEquals(0, click.mDirection);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.get());
    }

    @Test
    public void theAudioManagerLoadsItsSoundsAndPlaysOneOnRequest() throws Exception {
        LauncherAudioManager audio = new LauncherAudioManager(mApp);
        SoundPoolSystemPlayer player = audio.mHandler.mSoundPoolSystemPlayer.get();
        // Up to 200 rounds of idling plus 10 ms sleeps, about two seconds, for all three sounds to
        // be registered.
        for (int i = 0; i < 200 && player.mSoundsLoaded.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, player.mSoundsLoaded.size());
        // The player's pool is a SoundPoolDelegate; its inner framework pool is shadowed so the
        // test can report a load as finished.
        ShadowSoundPool pool = shadowOf(((SoundPoolDelegate) player.mSoundPool).mSoundPool);
        // Reporting a successful load makes the entry for that sound positive.
        pool.notifyResourceLoaded(R.raw.e_menu_select_v7c, true);
        assertTrue(player.mSoundsLoaded.get(R.raw.e_menu_select_v7c) > 0);

        // Message 1 with the resource as arg1 asks the handler to play that sound.
        audio.mHandler.obtainMessage(1, R.raw.e_menu_select_v7c, 800).sendToTarget();
        for (int i = 0; i < 200 && !pool.wasResourcePlayed(R.raw.e_menu_select_v7c); i++) {
            Thread.sleep(10);
        }
        assertTrue(pool.wasResourcePlayed(R.raw.e_menu_select_v7c));
        // Only the requested sound plays; the error sound stays untouched.
        assertTrue(!pool.wasResourcePlayed(R.raw.e_error_v2b));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theAdjustableTextViewFitsBetweenItsSizes() {
        AdjustableSizeTransparentTextView view = new AdjustableSizeTransparentTextView(mApp, new Rect(0, 0, 400, 200));
        // At xhdpi the density is 2, so 20 sp becomes 40 px, the maximum size asserted next.
        view.setTextSize(20);
        assertEquals(40f, view.mMaxTextSize, 0f);
        view.setLineSpacing(10, 1f);
        view.setMaxLines(2);
        view.setMinTextSize(10);
        view.setText("one\ntwo");
        // Two lines fill two allowed lines: the size fits, and the spacing shrinks with it.
        assertEquals(0, view.mSizeTester.onTestSize(30));
        // The added spacing scales with the tested size: 10 × 30 / 40 = 7.5.
        assertEquals(7.5f, view.mLineSpacing, 0.01f);
    }

    @Test
    public void framerateTestReportsItsFrames() throws Exception {
        ShadowLog.clear();
        // Frames over 1000 ms count as slow, and the report lists the 2 longest frames.
        FramerateTest test = new FramerateTest(1000f, 2);
        test.start(new View(mApp), FramerateTest.MethodTrace.NONE, false, false);
        // Three updates with sleeps of 1, 40 and 1 ms give three frames, none of them near the
        // 1000 ms threshold.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(i == 1 ? 40 : 1);
            test.update();
        }
        test.report();
        String report = "";
        // The report is spread over several log lines, so the lines are joined before matching.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FramerateTest")) {
            report += item.msg + "\n";
        }
        assertTrue(report, report.contains("num_frames=3"));
        // (?s) lets ".*" cross the joined newlines.
        assertTrue(report, report.matches("(?s).*2 longest frames \\(ms\\): \\d+ \\d+, Avg.*"));
        assertTrue(report, report.contains("Num slow frames (> 1000 ms): 0"));
    }

    @Test
    public void qualifiedStringsFallBackToFewerQualifiersAndTakeOverrides() {
        QualifiedStringResourceCache cache = new QualifiedStringResourceCache(mApp, 8);
        // The parts are joined with underscores to form the resource name
        // keyboard_key_clear_label.
        assertEquals("Clear", cache.lookup(null, "keyboard_key", "clear", "label"));
        // No "keyboard_key_clear_label_tv": the policy drops the last qualifier.
        assertEquals("Clear", cache.lookup(null, "keyboard_key", "clear", "label", "tv"));
        // An override line naming clear_label replaces the resource's text with the rest of the
        // line.
        assertEquals("Wipe", cache.lookup("clear_label Wipe", "keyboard_key", "clear", "label"));
        // A name that matches no resource gives null rather than throwing.
        assertNull(cache.lookup(null, null, "keyboard_key", "missing"));
        // No array resource exists under these parts, so the array lookup is null.
        assertNull(cache.lookupArray("keyboard_key", "clear"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDimmingFilterDims() {
        DimmingColorFilter dimming = new DimmingColorFilter(1f);
        dimming.mDimAmount = 0.5f;
        // Two calls return the same instance, so the filter is cached rather than rebuilt on each
        // call.
        assertSame(dimming.getColorFilter(), dimming.getColorFilter());
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setColorFilter(dimming.getColorFilter());
        new Canvas(bitmap).drawPaint(paint);
        // White's red channel of 255 dimmed by half is 127.5, which is stored as 128.
        assertEquals(128, Color.red(bitmap.getPixel(0, 0)));
        dimming.mDimAmount = 1.5f;
        // At a dim amount of 1.5 there is no filter at all.
        assertNull(dimming.getColorFilter());
    }
}
