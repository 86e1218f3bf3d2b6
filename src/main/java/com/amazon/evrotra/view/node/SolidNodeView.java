/*
 * Fills an mSolidWidth by mSolidHeight rectangle at the view origin with mPaint, after the base
 * class applies the node's mask clip. Blend modes are mapped onto the paint's transfer mode.
 */
package com.amazon.evrotra.view.node;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.amazon.evrotra.scene.ViewNode;
import com.amazon.evrotra.scene.VisualNode;

public final class SolidNodeView extends LeafNodeView {
  public Paint mPaint;
  public VisualNode mNode;
  public float mSolidWidth;
  public float mSolidHeight;

  public SolidNodeView(Context context) {
    super(context);
  }

  @Override
  public ViewNode getNode() { return mNode; }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawRect(0, 0, mSolidWidth, mSolidHeight, mPaint);
  }

  @Override
  public final void onBlendModeChanged(ViewNode.BlendMode newMode) {
    PorterDuff.Mode mode = ViewUtil.blendModeToPorterDuff(newMode);
    Paint paint = mPaint;
    if (mode != null) {
      paint.setXfermode(new PorterDuffXfermode(mode));
    } else {
      // Unmapped modes clear the transfer mode, so the paint falls back to normal source-over
      // drawing.
      paint.setXfermode(null);
    }
  }
}
