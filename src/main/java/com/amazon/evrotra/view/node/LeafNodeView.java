/*
 * Base for scene-node views that paint their own content and have no children. Subclasses supply
 * the node through getNode(), and every other member reads size, position, masks, name and debug
 * figures from it. Drawing clips to the node's masks first, measuring uses the node's content
 * size, and focus search asks the node's input target before Android's default search.
 */
package com.amazon.evrotra.view.node;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;
import android.view.ViewDebug;

import com.amazon.evrotra.scene.ViewNode;

/**
 * View that represents a leaf node, having no children views.
 */
public abstract class LeafNodeView extends View implements INodeView {
  /**
   * Starts at Default, so passing Default to a fresh view calls no hook, and subclass paints keep
   * their initial transfer mode until a different mode arrives.
   */
  public ViewNode.BlendMode mCurrentBlendMode = ViewNode.BlendMode.Default;

  public LeafNodeView(Context context) {
    super(context);
  }

  @Override
  public abstract ViewNode getNode();

  /**
   * Android's view debugging tools read these exported getters under the evrotra category, and
   * each resource figure walks the node's resources again.
   */
  @ViewDebug.ExportedProperty(category = "evrotra")
  private String getLayerName() {
    return getNode().getNodePath(null);
  }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private String getDockedNodes() { return getNode().getDockingDesc(); }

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
  public final boolean hasOverlappingRendering() {
    return false;
  }

  public abstract void onBlendModeChanged(ViewNode.BlendMode newMode);

  @Override
  public final String toString() {
    return getNode().mName;
  }

  @Override
  public void onDraw(Canvas canvas) {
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
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = getNode().getContentWidth();
    int height = getNode().getContentHeight();
    // resolveSizeAndState follows the parent's spec. For example, content width 300 against
    // AT_MOST 200 gives 200 with the too-small state bit set, while UNSPECIFIED gives 300.
    int measuredWidth = resolveSizeAndState(width, widthMeasureSpec, 0);
    int measuredHeight = resolveSizeAndState(height, heightMeasureSpec, 0);
    setMeasuredDimension(measuredWidth, measuredHeight);
  }

  @Override
  public int getAdditionalHeight() {
    return 0;
  }

  @Override
  public int getLayoutOffsetX() {
    // The float base position is truncated toward zero, so 12.9 becomes 12.
    return (int) getNode().getBasePosition().x();
  }

  @Override
  public int getLayoutOffsetY() {
    return (int) getNode().getBasePosition().y();
  }

  public void setBlendMode(ViewNode.BlendMode mode) {
    if (mCurrentBlendMode != mode) {
      mCurrentBlendMode = mode;
      onBlendModeChanged(mode);
    }
  }
}
