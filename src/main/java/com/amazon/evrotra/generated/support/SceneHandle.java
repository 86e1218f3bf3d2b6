package com.amazon.evrotra.generated.support;

import com.amazon.evrotra.view.SceneView;

/**
 * Plain holder with no accessors; the view is a public mutable field.
 */
@SuppressWarnings("unused")
public class SceneHandle {
  /**
   * The view for this scene.
   */
  public SceneView m_view;
}
