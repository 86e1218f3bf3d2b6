/*
 * Shows a list node as a scrolling grid whose column count and orientation come from the node.
 * D-pad presses become smooth scrolls of one item width or height instead of focus moves, and
 * focus search is turned off on the view. Leading padding can push items toward the far end, so
 * that a short list ends flush with the content edge. Drawing clips to the node's masks, and
 * offsets come from the node's data position.
 */
package com.amazon.evrotra.view.node;

import Evrotra.Data.Vector2;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.ViewDebug;

import com.amazon.evrotra.effect.CachedLayer;
import com.amazon.evrotra.scene.ListNode;
import com.amazon.evrotra.view.SceneView;

/**
 * Recycler view appropriate for List node rendering. Controls grid layout, scrolling, etc
 */
public final class ListNodeRecyclerView extends VerticalGridView implements INodeView {
  public static final Vector2 sCachedVec2 = new Vector2();

  public final ListNode  mNode;
  /**
   * The item size is used for d-pad scroll steps and end-align padding. Both values default to 200
   * and are truncated to whole pixels where used.
   */
  public float mListItemWidth = 200;
  public float mListItemHeight = 200;
  public final boolean   mCachedLayer;

  public ListNodeRecyclerView(Context context, ListNode node) {
    super(context, null);
    mNode = node;

    setWillNotDraw(false); // Make sure onDraw runs so masks get applied
    setNumColumns(node.mGridSize);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setClipToPadding(false);

    mCachedLayer = mNode.hasEffect(CachedLayer.Instance);

    // The anonymous subclass's initializer runs inside this constructor call, so orientation is
    // set before the manager is attached. Any orientation other than the two handled keeps the
    // manager's default.
    GridLayoutManager layman = new GridLayoutManager(context, mNode.mGridSize) {
      {
        switch (mNode.mOrientation) {
          case Horizontal: setOrientation(HORIZONTAL); break;
          case Vertical  : setOrientation(VERTICAL);   break;
          default: break;
        }
        ListNodeRecyclerView.this.setFocusSearchDisabled(true);
      }
    };
    setLayoutManager(layman);
  }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private String getLayerName() {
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
  private int getCachedLayerSize() {
    return ViewUtil.getCachedLayerSize(getNode());
  }

  @ViewDebug.ExportedProperty(category = "evrotra")
  private int getResourceSize() { return ViewUtil.getResourceSize(getNode()); }

  @Override
  public final boolean dispatchKeyEvent(final KeyEvent event) {
    final int keyCode = event.getKeyCode();
    // D-pad presses scroll by one whole item
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
          this.smoothScrollBy(0, -((int) mListItemHeight));
          return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          this.smoothScrollBy(0, ((int) mListItemHeight));
          return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          this.smoothScrollBy(-((int) mListItemWidth), 0);
          return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          this.smoothScrollBy(((int) mListItemWidth), 0);
          return true;
        default:
          break;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public ListNode getNode() { return mNode; }

  @Override
  public final boolean hasOverlappingRendering() {
    return mCachedLayer;
  }

  public void setEndAlignPadding(int numItems) {
    int padTop = 0;
    int padLeft = 0;

    // With end alignment on, the leading padding pushes items toward the far edge. For example,
    // horizontal with content width 1000, item width 200 and a minimum of 3: with 1 item the
    // difference is 2, so padLeft = 1000 - 600 + 400 = 800 and the single item fills the last 200
    // pixels. With 5 items the difference is negative and padLeft is 400. Negative results clamp
    // to 0.
    if(mNode.mEndAlignMinItems > 0) {
      int numFilledFrontItems = mNode.mEndAlignMinItems;
      int difference = numFilledFrontItems - numItems;
      switch (mNode.mOrientation) {
        case Horizontal:
          padLeft = Math.max(0, mNode.getContentWidth() - (int)(mNode.mEndAlignMinItems * mListItemWidth) + ((difference > 0) ? (int)(difference*mListItemWidth) : 0));
          break;
        case Vertical:
          padTop = Math.max(0, mNode.getContentHeight() - (int)(mNode.mEndAlignMinItems * mListItemHeight) + ((difference > 0) ? (int)(difference*mListItemHeight) : 0));
          break;
      }
    }

    // Right and bottom padding are always reset to 0, and a non-positive minimum clears the
    // leading padding as well.
    setPadding(padLeft, padTop, 0, 0);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // Clip with the combined set of all masks and bounds of view
    ViewUtil.doClip(getNode(), canvas);

    super.onDraw(canvas);
  }

  @Override
  public int getAdditionalHeight() {
    return 0;
  }

  @Override
  public int getLayoutOffsetX() {
    return (int) getNode().mDataNode.position(ListNodeRecyclerView.sCachedVec2).x();
  }

  @Override
  public int getLayoutOffsetY() {
    return (int) getNode().mDataNode.position(ListNodeRecyclerView.sCachedVec2).y();
  }
}
