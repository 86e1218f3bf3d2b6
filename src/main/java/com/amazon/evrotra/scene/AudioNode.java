/*
 * Plays a sound clip while the node is active: activation starts playback on the shared sound
 * pool, deactivation stops it, and the evaluated opacity is reused as the stream volume.
 * mWasActive guards both transitions, so repeated calls with the same state neither restart nor
 * double-stop the stream.
 */
package com.amazon.evrotra.scene;

import Evrotra.Data.Content;
import Evrotra.Data.SceneNode;

import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.audio.AudioCoordinator;
import com.amazon.evrotra.util.ResourceAggregator;

public final class AudioNode extends Node {
    /**
     * Sound pool id of the clip to play; not assigned in this class.
     */
    public int mClipId;
    /**
     * Stream id returned by play, later used to stop the stream and to change its volume.
     */
    public int mStreamId;
    public boolean mWasActive;
    public float mLastVolume;

    public AudioNode(final SceneNode node, final GroupNode parent, final AnimationContext ctx) {
        super(node, parent, ctx);
    }

    @Override
    public final void visitResources(ResourceAggregator aggregator) {
        Content content = mDataNode.content(sCachedContent);
        content.value();
    }

    @Override
    public final void activeStateChanged(boolean active) {
        mActive = active;

        AudioCoordinator coordinator = AudioCoordinator.sInstance;

        if (active) {
            if (!mWasActive) {
                mWasActive = true;
                // Playback starts at full volume, so recording 1.0 here lets a first opacity of
                // 1.0 skip a redundant setVolume call.
                mLastVolume = 1.0f;
                mStreamId = coordinator.getSoundPool().play(mClipId, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        } else if (!active) {
            if (mWasActive) {
                mWasActive = false;
                coordinator.getSoundPool().stop(mStreamId);
            }
        }
    }

    @Override
    public final void onOpacityEvaluated(float value) {
        if (mWasActive && value != mLastVolume) {
            AudioCoordinator coordinator = AudioCoordinator.sInstance;
            coordinator.getSoundPool().setVolume(mStreamId, value, value);
            mLastVolume = value;
        }
    }
}
