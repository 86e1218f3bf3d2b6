package com.amazon.tv.animation;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.amazon.tv.ime.R;

import java.util.Timer;

/**
 * Animates a background to indicate that the given View was clicked.
 */
public final class ClickAnimation {
    // One daemon thread switches the phases of every click.
    private static final Timer sTimer = new Timer("ClickAnimation", true);
    public final android.view.animation.Animation mAnimation;
    public final int mDownDuration;
    public final int mUpDuration;
    public final View mView;
    /**
     * 0 means idle and nothing is drawn. 1 is the down phase, fading in. -1 is the up phase,
     * fading out, set by ClickResetTask.
     */
    public int mDirection = 0;
    public long mStart = 0;
    public long mDuration = 0;
    public Listener mListener = null;
    public NinePatchDrawable mBackground = null;
    public final Rect mClipBounds = new Rect();
    public final android.view.animation.Animation.AnimationListener mAnimationListener =
             new android.view.animation.Animation.AnimationListener() {

                 @Override
                 public void onAnimationRepeat(android.view.animation.Animation animation) {
                     // Nothing will happen.
                 }

                 @Override
                 public void onAnimationEnd(android.view.animation.Animation animation) {
                     mDirection = 0;
                     // onClickFinished is posted to the view's thread, not called from the
                     // animation callback.
                     mView.post(new Runnable() {
                         @Override
                         public void run() {
                             Listener listener = mListener;
                             if (listener != null) {
                                 listener.onClickFinished();
                             }
                         }
                     });
                 }

                 @Override
                 public void onAnimationStart(android.view.animation.Animation animation) {
                     // Starts the down phase. The shared Timer switches to the up phase after
                     // mDownDuration, on the Timer's own thread.
                     mDirection = 1;
                     mDuration = mDownDuration;
                     mStart = System.currentTimeMillis();

                     sTimer.schedule(new ClickResetTask(ClickAnimation.this),
                                          mDownDuration);
                 }
             };

    /**
     * Create a {@link com.amazon.tv.animation.ClickAnimation} and attach it to the given {@link View}
     *
     * @param parent the {@link View} to which this {@link ClickAnimation} should be attached.
     */
    public ClickAnimation(View parent, AttributeSet attrs) {
        Context c = parent.getContext();
        Resources r = parent.getResources();

        mView = parent;
        mAnimation = AnimationUtils.loadAnimation(c, R.anim.click_bounce_animation);
        mAnimation.setAnimationListener(mAnimationListener);
        mDownDuration = r.getInteger(R.integer.click_down_duration_ms);
        mUpDuration = r.getInteger(R.integer.click_up_duration_ms);

        TypedArray a = c.obtainStyledAttributes(attrs,
                com.amazon.tv.uilibrary.R.styleable.ClickAnimation);
        // index 0: the background drawable
        int drawable = a.getResourceId(com.amazon.tv.uilibrary.R.styleable.ClickAnimation_clickBackground, -1);
        // getResourceId returns the -1 default when the attribute is absent, so only a positive id
        // loads a background. The drawable must be a NinePatchDrawable, or the cast throws.
        if (drawable > 0) {
            mBackground = (NinePatchDrawable) parent.getResources().getDrawable(drawable);
        } else {
            mBackground = null;
        }
        a.recycle();
    }

    /**
     * Draw the click animation.
     *
     * @param canvas our {@link Canvas} object.
     */
    public void onDraw(Canvas canvas) {
        // Elapsed time is clamped to mDuration, so the fraction stays within 0..1. The up phase
        // runs it backwards. Example: mDuration 200, 50 ms into the up phase gives fraction 0.25,
        // directed 0.75, and alpha = 255 * interpolation(0.75).
        if (mBackground != null && mDirection != 0) {
            long now = System.currentTimeMillis();
            long elapsed = now - mStart;
            long time = Math.min(elapsed, (long) mDuration);
            float elapsedFraction = ((float) time / (float) mDuration);
            float directedFraction = (mDirection < 0) ? (1 - elapsedFraction) : elapsedFraction;
            Interpolator interpolator = mAnimation.getInterpolator();
            float interpolated = interpolator.getInterpolation(directedFraction);
            int alpha = (int) (255 * interpolated);
            // A zero alpha skips drawing but still invalidates below.
            if (alpha > 0) {
                mBackground.setAlpha(alpha);
                Rect bounds = mClipBounds;
                // Takes its bounds from the canvas clip so the background fills the redrawn area.
                // mClipBounds is reused to avoid allocating on every frame.
                canvas.getClipBounds(bounds);
                mBackground.setBounds(bounds);
                mBackground.draw(canvas);
            }
            // Invalidating while mDirection is nonzero keeps frames coming until onAnimationEnd
            // sets it to 0.
            mView.invalidate();
        }
    }

    /**
     * Listener interface for click completion.
     */
    public interface Listener {
        /**
         * Called when the click animation completes.
         */
        void onClickFinished();
    }

}
