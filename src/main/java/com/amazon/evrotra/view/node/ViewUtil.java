/*
 * Static helpers shared by the node views. They cover blend-mode mapping, mask clipping, measuring
 * a view into a rectangle, and resource-size totals. Each total is gathered by visiting a node's
 * resources with a fresh aggregator.
 */
package com.amazon.evrotra.view.node;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;

import com.amazon.evrotra.scene.ViewNode;
import com.amazon.evrotra.util.ResourceAggregator;

public final class ViewUtil {
  /**
   * A scratch path that doClip reuses for the content rectangle. It is shared across calls, so
   * clipping must stay on one thread.
   */
  public static final Path sCachedPath = new Path();

  public static android.graphics.PorterDuff.Mode blendModeToPorterDuff(ViewNode.BlendMode newMode) {
    switch (newMode) {
      case Add:
        return PorterDuff.Mode.ADD;
      case Multiply:
        return PorterDuff.Mode.MULTIPLY;
      case Screen:
        return PorterDuff.Mode.SCREEN;
      default:
        // Modes other than Add, Multiply and Screen map to null, which the callers treat as
        // clearing the transfer mode.
        return null;
    }
  }

  public static void doClip(ViewNode node, Canvas canvas) {
    Path[] masks = node.mMasks;
    if (masks != null) {
      // With XOR each shape toggles the clip. The result is the area covered by an odd number of
      // shapes among the existing clip, every mask and the content rectangle.
      if (masks.length > 1) {
        for (Path mask : masks) {
          canvas.clipPath(mask, Region.Op.XOR);
        }

        Path usingPath = sCachedPath;
        // rewind empties the path, so the first lineTo starts at the origin and the four segments
        // trace the content rectangle back to (0, 0).
        usingPath.rewind();
        usingPath.lineTo(node.getContentWidth(), 0);
        usingPath.lineTo(node.getContentWidth(), node.getContentHeight());
        usingPath.lineTo(0, node.getContentHeight());
        usingPath.lineTo(0, 0);
        canvas.clipPath(usingPath, Region.Op.XOR);
      } else {
        // A single mask is used as the clip directly
        canvas.clipPath(masks[0]);
      }
    }
  }

  public static void measureView(View view, int initialWidth, int initialHeight, Rect output) {
    view.measure(
        View.MeasureSpec.makeMeasureSpec(initialWidth, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    int viewHeight = view.getMeasuredHeight();
    int viewWidth = view.getMeasuredWidth();

    output.left = 0;
    // Width is capped at initialWidth and height is unconstrained. The output is shifted down by
    // initialHeight, so initialHeight -30 with a measured height of 48 gives top -30 and bottom
    // 18.
    output.top = initialHeight;
    output.right = viewWidth;
    output.bottom = viewHeight + initialHeight;
  }

  /** @return total size of the cached layers used by specified node */
  public static int getCachedLayerSize(ViewNode node) {
    ResourceAggregator collector = new ResourceAggregator();
    node.visitResources(collector);

    int allocatedSize = 0;
    for (ResourceAggregator.CachedLayer layer : collector.mLayers) {
      allocatedSize += layer.Size;
    }
    return allocatedSize;
  }

  /** @return total size of the images used by specified node */
  public static int getImageSize(ViewNode node) {
    ResourceAggregator collector = new ResourceAggregator();
    node.visitResources(collector);
    return collector.getImageTotal();
  }

  /** @return total size of the images and cached layers used by specified node */
  public static int getResourceSize(ViewNode node) {
    ResourceAggregator collector = new ResourceAggregator();
    node.visitResources(collector);

    // This adds cached layers to images, so it equals getImageSize plus getCachedLayerSize for the
    // same node.
    int allocatedSize = collector.getImageTotal();
    for (ResourceAggregator.CachedLayer layer : collector.mLayers) {
      allocatedSize += layer.Size;
    }
    return allocatedSize;
  }
}
