/*
 * Maps a scene's named animation markers onto a reusable pool of AnimationHandle objects.
 * m_markers and m_markerNames are parallel lists indexed alike. acquireAnimation turns a name into
 * a marker index and returns the handle already bound to it, or else claims an unused handle. When
 * all handles are busy, the pool grows past its initial eight. The other methods disable, measure
 * or requeue handles through the same pool and the shared coordinator.
 */
package com.amazon.evrotra.animation;

import Evrotra.Data.AnimationMarker;
import Evrotra.Data.Scene;

import android.util.Log;

import com.amazon.evrotra.view.SceneView;

import java.util.ArrayList;

public final class AnimationBlock {
    public Scene m_scene;
    public final AnimationCoordinator m_coordinator = AnimationCoordinator.s_instance;
    public final ArrayList<AnimationMarker> m_markers = new ArrayList<>();
    public final ArrayList<String> m_markerNames = new ArrayList<>();
    public final ArrayList<AnimationHandle> m_animHandles = new ArrayList<>();
    public final AnimationHost m_host;

    public AnimationBlock(SceneView host) {
        m_host = host;
        for (int i = 0; i < 8; ++i) {
            m_animHandles.add(new AnimationHandle(host));
        }
    }

    public final AnimationHandle acquireAnimation(String name) {
        // find the correct marker
        int foundIdx = 0;
        // Linear search: with names ["idle", "walk"] and name "walk", foundIdx ends at 1.
        for (; foundIdx < m_markerNames.size(); ++foundIdx) {
            if (m_markerNames.get(foundIdx).equals(name)) {
                break;
            }
        }
        // An unknown name leaves foundIdx equal to the list size. It is logged, but it is still
        // used below as the marker index.
        if (foundIdx == m_markerNames.size()) {
            Log.e("Evrotra", "Unable to find marker " + name + " in scene " + m_scene.name());
        }

        // first loop through and see if the animation is already assigned to a handle
        for (int i = 0; i < m_animHandles.size(); ++i) {
            final AnimationHandle handle = m_animHandles.get(i);
            if (handle.m_name.equals(name)) {
                return handle;
            }
            // Only reached for an unknown name: a handle previously acquired with the same
            // out-of-range index is shared.
            if (m_markerNames.size() <= foundIdx && handle.m_markerIdx == foundIdx) {
                return handle;
            }
        }
        // else take the first unused handle
        for (int i = 0; i < m_animHandles.size(); ++i) {
            final AnimationHandle handle = m_animHandles.get(i);
            if (!handle.m_inUse) {
                handle.acquire(foundIdx);
                handle.enable(true);
                return handle;
            }
        }

        final AnimationHandle handle = new AnimationHandle(m_host);
        m_animHandles.add(handle);
        handle.acquire(foundIdx);
        handle.enable(true);
        return handle;
    }

    public final void cancelAllAnimations() {
        for (int i = 0; i < m_animHandles.size(); ++i) {
            m_animHandles.get(i).enable(false);
        }
    }

    public final float getMarkerDuration(int markerIdx) {
        if (markerIdx >= m_markers.size()) {
            return 0.0f;
        }
        final AnimationMarker marker = m_markers.get(markerIdx);
        // Reads the int at table field offset 8 through the FlatBuffers accessor pattern. An
        // absent field gives 0, and the result widens to float.
        int o = marker.__offset(8);
        return (o != 0 ? marker.bb.getInt(o + marker.bb_pos) : 0);
    }

    public final void queuePausedAnimations() {
        for (int i = 0; i < m_animHandles.size(); ++i) {
            final AnimationHandle animHandle = m_animHandles.get(i);
            if (animHandle.m_inUse && animHandle.m_state == AnimationHandle.State.Paused) {
                m_coordinator.queueAnimation(animHandle);
            }
        }
    }
}
