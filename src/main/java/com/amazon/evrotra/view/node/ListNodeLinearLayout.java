/*
 * Lays out a group node's children in a linear layout, with the same node-driven clipping, focus
 * search and debug exports as the leaf views. The node is fixed at construction. Whether the node
 * carries a cached-layer effect is also read once at construction, to decide overlapping
 * rendering. Layout offsets come from the node's data position rather than a base position.
 */
package com.amazon.evrotra.view.node;

import Evrotra.Data.Vector2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.view.ViewDebug;
import android.widget.LinearLayout;

import com.amazon.evrotra.effect.CachedLayer;
import com.amazon.evrotra.scene.GroupNode;
import com.amazon.evrotra.scene.ViewNode;
import com.amazon.evrotra.view.SceneView;

/**
 * LinearLayout that renders a {@link GroupNode}.
 */
public final class ListNodeLinearLayout extends LinearLayout implements INodeView {
  /**
   * A scratch vector shared by all instances. Each offset getter passes it to position() and reads
   * the coordinate at once, so these calls must stay on one thread.
   */
  public static final Vector2 sCachedVec2 = new Vector2();

  public final GroupNode   mNode;
  public final boolean     mCachedLayer;

  public ListNodeLinearLayout(Context context, GroupNode node) {
    super(context);
    mNode = node;
    // This is evaluated only here, so an effect added to or removed from the node later does not
    // change hasOverlappingRendering.
    mCachedLayer = mNode.hasEffect(CachedLayer.Instance);
  }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private String getLayerName() {
    // A root group, one with no parent, reports the owning scene's name instead of a node path. It
    // reports a placeholder when the owner lookup yields null.
    if (getNode().mParent == null) {
      SceneView view = (SceneView) getNode().getOwner().get();
      return view == null ? "<null owner>" : view.getSceneName();
    }
    return getNode().getNodePath(null);
  }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private int getBitmapSize() {
    return ViewUtil.getImageSize(getNode());
  }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private int getResourceSize() { return ViewUtil.getResourceSize(getNode()); }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private int getCachedLayerSize() {
    return ViewUtil.getCachedLayerSize(getNode());
  }

  @Override
  public ViewNode getNode() { return mNode; }

  @Override
  public final boolean hasOverlappingRendering() {
    return mCachedLayer;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Clip with the combined set of all masks and bounds of view
    ViewUtil.doClip(getNode(), canvas);
    super.onDraw(canvas);
  }

  @Override
  public final View focusSearch(int nextFocus) {
    ViewNode vn = getNode();
    Path cachedPath = ViewUtil.sCachedPath;

    // Let the node's input target pick the next focus first
    View focusTarget = vn.getInputTarget().fireFocusSearchEvent(nextFocus);

    if (focusTarget == null) {
      // Nothing handled it, so fall back to the default focus search
      return super.focusSearch(nextFocus);
    } else {
      return focusTarget;
    }
  }

  @Override
  public int getAdditionalHeight() {
    return 0;
  }

  @Override
  public int getLayoutOffsetX() {
    return (int) getNode().mDataNode.position(sCachedVec2).x();
  }

  @Override
  public int getLayoutOffsetY() {
    return (int) getNode().mDataNode.position(sCachedVec2).y();
  }
}
