package com.amazon.evrotra.generated.support;

import okhttp3.internal.RouteDatabase;

/**
 * A reference to a layer of a scene.
 */
public final class LayerHandle {

    public final RouteDatabase m_scene;

    /**
     * The handle stays tied to the scene given here, since the field is final.
     */
    public LayerHandle(RouteDatabase scene)
    {
        m_scene = scene;
    }
}
