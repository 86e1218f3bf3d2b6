package com.amazon.evrotra.generated.support;

/**
 * A reference to a layer of a scene.
 */
public final class LayerHandle {

    public final SceneHandle m_scene;

    /**
     * The handle stays tied to the scene given here, since the field is final.
     */
    public LayerHandle(SceneHandle scene)
    {
        m_scene = scene;
    }
}
