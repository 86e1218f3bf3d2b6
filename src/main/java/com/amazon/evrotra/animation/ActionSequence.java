/*
 * Keeps a queue of ActionElement steps for one view and plays them against an AnimationBlock's
 * handles. getNextFreeAction reuses a finished element or makes a new one, then appends it. When
 * the queue was empty, it also registers the sequence with the shared coordinator.
 * completeCurrentAction treats the head of mActions as the current action and moves it into
 * mFreeList for reuse.
 */
package com.amazon.evrotra.animation;

import android.view.View;

import java.util.ArrayList;

public final class ActionSequence {
    public boolean mFirstTick;
    public String mLastPlayedAnim;
    public final ArrayList<ActionElement> mActions = new ArrayList<>();
    public final ArrayList<ActionElement> mFreeList = new ArrayList<>();
    public final AnimationBlock mAnims;
    public final View mView;
    public final AnimationCoordinator mCoordinator;

    public ActionSequence(AnimationBlock anims, View view) {
        mAnims = anims;
        mView = view;
        mCoordinator = AnimationCoordinator.s_instance;
    }

    /**
     * Does nothing on an empty queue. A cancelled action keeps its notify target and leaves its
     * animation state as it was. Either way the action is recycled into mFreeList.
     */
    public final void completeCurrentAction(boolean cancel) {
        if (mActions.size() > 0) {
            final ActionElement action = mActions.remove(0);
            if (!cancel) {
                if (action.mType.ordinal() == 2) {
                    // reset the animation this action was playing
                    final AnimationHandle handle = mAnims.acquireAnimation(action.mAnimation);
                    handle.setState(AnimationHandle.State.Stopped);
                    handle.m_position = 0.0f;
                }
                action.mNotify = null;
            }
            mFreeList.add(action);
        }
    }

    public final ActionElement getNextFreeAction() {
        ActionElement foundFree = null;
        if (mFreeList.size() > 0) {
            // Scans from the end so that removals do not shift indices still to be visited. Every
            // completed, unreferenced element found is taken out of the free list, and the last
            // one met is the one reused.
            for (int i = mFreeList.size(); i > 0; --i) {
                final ActionElement elem = mFreeList.get(i - 1);

                if (elem.mCompleted && elem.mRefCount == 0) {
                    mFreeList.remove(i - 1);
                    foundFree = elem;
                }
            }
        }
        if (foundFree == null) {
            foundFree = new ActionElement(this);
        }

        // When the queue starts empty, the sequence is added to the coordinator's active list at
        // most once and is marked for its first tick.
        if (mActions.size() == 0) {
            mCoordinator.queueCoordinator();
            if (!mCoordinator.m_activeSequences.contains(this)) {
                mCoordinator.m_activeSequences.add(this);
            }
            mFirstTick = true;
        }

        mActions.add(foundFree);
        return foundFree;
    }
}
