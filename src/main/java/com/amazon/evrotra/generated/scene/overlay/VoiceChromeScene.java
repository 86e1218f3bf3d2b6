package com.amazon.evrotra.generated.scene.overlay;

import com.amazon.evrotra.generated.support.LayerHandle;
import com.amazon.evrotra.generated.support.SceneHandle;
import com.amazon.evrotra.view.SceneView;

/**
 * The voice chrome overlay scene, with the Coil layer and the
 * "processingbar" sub-scene.
 */
public final class VoiceChromeScene extends SceneHandle {

    /**
     * Created during field initialization, so the handle refers to this scene before the
     * constructor body runs.
     */
    public final LayerHandle CoilLayer = new LayerHandle(this);
    public final ProcessingBarScene ProcessingBar;

    public VoiceChromeScene(SceneView view)
    {
        this.m_view = view;
        ProcessingBarScene scene = new ProcessingBarScene();
        // The child view is looked up by the name "processingbar", which must match the sub-scene
        // name in the scene data.
        scene.m_view = view.getSubScene("processingbar");
        ProcessingBar = scene;
    }
}
