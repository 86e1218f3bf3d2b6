package com.amazon.tv.animation;

import java.util.TimerTask;

/**
 * Task that switches the click animation from its down phase to its up phase.
 */
class ClickResetTask extends TimerTask {
    private final ClickAnimation mClickAnimation;

    ClickResetTask(ClickAnimation clickAnimation) {
        mClickAnimation = clickAnimation;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, hence postInvalidate. The clock restarts so the up phase fades
        // over mUpDuration.
        mClickAnimation.mDirection = -1;
        mClickAnimation.mDuration = mClickAnimation.mUpDuration;
        mClickAnimation.mStart = System.currentTimeMillis();
        mClickAnimation.mView.postInvalidate();
    }
}
