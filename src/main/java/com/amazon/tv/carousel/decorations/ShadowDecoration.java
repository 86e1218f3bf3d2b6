/*
 * Keeps a selection amount for a carousel item's shadow and, on the first construction, starts
 * decoding shadow nine-patch images in the background. The first constructor call must run on the
 * main thread. It submits three decode tasks to a shared short-lived executor and keeps only the
 * focused shadow's future, in a static field, so later instances skip the preload. setSelectAmount
 * records the new amount and reports whether the 0–255 alpha it maps to has changed.
 */
package com.amazon.tv.carousel.decorations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.concurrent.TaskType;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.ime.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class ShadowDecoration extends ViewDecoration {

    /**
     * Future for the focused-shadow drawable, shared by all instances; it stays null until the
     * first constructor call, and that null is how the constructor knows to start the preload.
     */
    public static Future<NinePatchDrawable> sFocusedShadowFuture;

    private final Rect mOffsets = new Rect();

    /**
     * Amount last passed to setSelectAmount, read back by CarouselItemView.getSelectAmount; starts
     * at 0.
     */
    public float mSelectedAmount = 0f;

    static {
        LauncherLibrarySettings.sInstance.getClass();
        DeviceInfo.getInstance().isLowPerformance();
        DeviceInfo.getInstance().isLowPerformance();
        DeviceInfo.getInstance().isLowPerformance();
    }

    public ShadowDecoration(final Context context) {
        // The null check and the write below it are not synchronized, so requiring the main thread
        // stops two constructors from both seeing null and submitting the tasks twice.
        if (sFocusedShadowFuture == null) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new RuntimeException("Preloading must be triggered from the main thread to prevent race conditions.");
            }

            // Decode the shadow nine-patches in the background; only the focused one is kept.
            final Resources resources = context.getResources();
            final ExecutorService executor = AsyncTaskManager.getExecutor(TaskType.SHORT_LIVED);
            sFocusedShadowFuture = executor.submit(new Callable<NinePatchDrawable>() {
                @Override
                public NinePatchDrawable call() throws Exception {
                    // Each task decodes the bitmap, then wraps it with its own nine-patch chunk
                    // and an empty padding rect.
                    final Bitmap bitmapEdgeShadow = BitmapFactory.decodeResource(resources, R.drawable.box_art_shadow_browse_focused);
                    final byte[] ninePatch1 = bitmapEdgeShadow.getNinePatchChunk();
                    final Rect padding = new Rect();
                    return new NinePatchDrawable(resources, bitmapEdgeShadow, ninePatch1, padding, null);
                }
            });
            // The futures of this task and the next are not stored, so their drawables cannot be
            // fetched later; only sFocusedShadowFuture can be read.
            executor.submit(new Callable<NinePatchDrawable>() {
                @Override
                public NinePatchDrawable call() throws Exception {
                    final Bitmap bitmapEdgeShadow = BitmapFactory.decodeResource(resources, R.drawable.box_art_shadow_browse);
                    final byte[] ninePatch1 = bitmapEdgeShadow.getNinePatchChunk();
                    final Rect padding = new Rect();
                    return new NinePatchDrawable(resources, bitmapEdgeShadow, ninePatch1, padding, null);
                }
            });
            executor.submit(new Callable<NinePatchDrawable>() {
                @Override
                public NinePatchDrawable call() throws Exception {
                    final Bitmap bitmapEdgeShadow = BitmapFactory.decodeResource(resources, R.drawable.box_art_shadow_home);
                    final byte[] ninePatch1 = bitmapEdgeShadow.getNinePatchChunk();
                    final Rect padding = new Rect();
                    return new NinePatchDrawable(resources, bitmapEdgeShadow, ninePatch1, padding, null);
                }
            });
        }

        final Resources resources = context.getResources();
        resources.getDimension(R.dimen.cover_focused_drop_shadow_width);
        resources.getDimension(R.dimen.cover_default_drop_shadow_width);
        resources.getDimension(R.dimen.cover_default_drop_shadow_height);
        resources.getDimension(R.dimen.cover_default_home_drop_shadow_width);
        resources.getDimension(R.dimen.cover_default_home_drop_shadow_height);
    }

    @Override
    public boolean setSelectAmount(final float amount) {
        // Alpha is the amount scaled to 0–255 and truncated, so 0.5 gives 127. Returning true only
        // when that integer changes lets callers skip a redraw: going from 0.500 to 0.501 gives
        // 127 both times, so the result is false.
        final int alphaBefore = (int) (mSelectedAmount * 255.0f);
        mSelectedAmount = amount;
        final int alphaAfter = (int) (mSelectedAmount * 255.0f);
        return alphaBefore != alphaAfter;
    }
}
