package com.amazon.evrotra.generated.scene.overlay;

import com.amazon.evrotra.generated.support.LayerHandle;
import com.amazon.evrotra.view.SceneView;

import okhttp3.internal.RouteDatabase;

/**
 * The voice chrome overlay scene, with the Coil layer and the
 * "processingbar" sub-scene.
 */
public final class VoiceChromeScene extends RouteDatabase {

    /**
     * Created during field initialization, so the handle refers to this scene before the
     * constructor body runs.
     */
    public final LayerHandle CoilLayer = new LayerHandle(this);
    public final ProcessingBarScene ProcessingBar;

    public VoiceChromeScene(SceneView view)
    {
        super(1);
        this.failedRoutes = view;
        ProcessingBarScene scene = new ProcessingBarScene(1);
        // The child view is looked up by the name "processingbar", which must match the sub-scene
        // name in the scene data.
        scene.failedRoutes = view.getSubScene("processingbar");
        ProcessingBar = scene;
    }
}
