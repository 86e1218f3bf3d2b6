/*
 * Draws a text node's content, either as a single line with the paint or through a StaticLayout
 * when the content is spannable. Font metrics and text width are cached. The notify methods mark
 * these caches stale, and ensureFontMetrics reloads typeface, size and colour from the node before
 * any metric is read. Horizontal alignment shifts the layout offset, so the node's x becomes the
 * text's left edge, centre or right edge.
 */
package com.amazon.evrotra.view.node;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.accessibility.AccessibilityEvent;

import com.amazon.evrotra.scene.TextNode;
import com.amazon.evrotra.scene.ViewNode;

public final class TextNodeView extends LeafNodeView implements ITextView {
  public TextPaint      mPaint;
  public TextNode       mNode;
  public Paint.FontMetrics mFontMetrics;
  public StaticLayout   mLayout;
  public boolean        mTextParamsDirty;
  public boolean        mTextSizeDirty;
  public int            mTextWidth;

  public TextNodeView(Context context) {
    super(context);
  }

  @Override
  public ViewNode getNode() { return mNode; }

  public final void ensureFontMetrics() {
    // This runs only while the flag is set. Until then the paint keeps the typeface, size and
    // colour it last copied from the node.
    if(mTextParamsDirty) {
      Paint paint = mPaint;
      TextNode node = mNode;

      paint.setTypeface(node.mTypeface);
      paint.setTextSize(node.mPoint);
      paint.setColor(node.mColor);

      paint.getFontMetrics(mFontMetrics);

      mTextParamsDirty = false;
    }
  }

  /** The y value to offset text bounds by. */
  public int getBoundsYOffset() {
    ensureFontMetrics();
    Paint.FontMetrics fontMetrics = mFontMetrics;
    // Ascent is negative and descent positive, so, for example, ascent -40 and descent 10 give
    // -30.
    return (int) (fontMetrics.ascent + fontMetrics.descent);
  }

  /** Text metric: width of text */
  public int getTextWidth() {
    if (mTextSizeDirty) {
      ensureFontMetrics();

      mTextWidth = (int) mPaint.measureText(mNode.mContent.toString());
      mTextSizeDirty = false;
    }

    return mTextWidth;
  }

  /** Text metric: height of text */
  public int getTextHeight() {
    ensureFontMetrics();
    Paint.FontMetrics fontMetrics = mFontMetrics;
    // For example, top -38.2 and bottom 9.6 give 47.8, which is floored to 47.
    return (int) (Math.floor(fontMetrics.bottom - fontMetrics.top));
  }

  @Override
  public final void notifyTextAppearanceChanged() {
    // The cached font metrics must be recomputed when the text appearance changes
    mTextParamsDirty = true;
    invalidate();
  }

  @Override
  public final void notifyTextSizingChanged() {
    // The width depends on typeface and point size, so both caches are marked stale before layout
    // is requested.
    mTextSizeDirty = true;
    mTextParamsDirty = true;
    TextNode node = mNode;

    Path pathCache = ViewUtil.sCachedPath;
    CharSequence content = node.mContent;
    // Spannable layouts carry their own padding
    if (content instanceof TextNode.SpannableLayout) {
      final TextNode.SpannableLayout spannable = (TextNode.SpannableLayout) content;
      Rect frame = spannable.getPadding();
      setPadding(frame.left, frame.top, frame.right, frame.bottom);
    }

    requestLayout();
  }

  @Override
  public final void onDraw(Canvas canvas) {
    ensureFontMetrics();

    if (mLayout == null) {
      // Drawing at y = -top puts the tops of the tallest glyphs on the view's top edge, so top -38
      // puts the baseline at 38. This method does not call super.onDraw, so the base class's mask
      // clip is not applied here.
      canvas.drawText(mNode.mContent.toString(), 0, -mFontMetrics.top, mPaint);
    } else {
      mLayout.draw(canvas);
    }
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // If we are a spannable, measure our layout using the multi-run layout
    if (mNode.mContent instanceof Spannable) {
      // The layout wraps at the new width w, with normal line spacing and no extra font padding.
      // It is rebuilt on every size change.
      mLayout = new StaticLayout(mNode.mContent, mPaint, w, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
    } else {
      mLayout = null;
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int minW = getSuggestedMinimumWidth();
    int minH = getSuggestedMinimumHeight();

    ensureFontMetrics();
    minW = Math.max(minW, getTextWidth());
    minH = Math.max(minH, getTextHeight());

    setMeasuredDimension(resolveSizeAndState(minW, widthMeasureSpec, 0),
                         resolveSizeAndState(minH, heightMeasureSpec, 0));
  }

  @Override
  public int getPivotOffsetX() {
    // Gives the distance from the text's left edge to its alignment point: 0, half the width, or
    // the full width.
    switch (mNode.mHAlign) {
      case Left: return 0;
      case Center: return getTextWidth() / 2;
      case Right: return getTextWidth();
    }
    return 0;
  }

  @Override
  public final void onBlendModeChanged(ViewNode.BlendMode newMode) {
    PorterDuff.Mode mode = ViewUtil.blendModeToPorterDuff(newMode);
    TextPaint paint = mPaint;
    if (mode != null) {
      paint.setXfermode(new PorterDuffXfermode(mode));
    } else {
      paint.setXfermode(null);
    }
  }

  @Override
  public int getLayoutOffsetX() {
    int offset = super.getLayoutOffsetX();
    // For example, base x 500 with right alignment and width 120 gives 380, so the text ends at
    // the node's x.
    offset -= getPivotOffsetX();
    return offset;
  }

  @Override
  public int getLayoutOffsetY() {
    ensureFontMetrics();
    int offset = super.getLayoutOffsetY();
    // top is negative, so this moves the view up: base y 100 and top -37.5 give 100 - 38 = 62.
    offset += (int) Math.floor(mFontMetrics.top);
    return offset;
  }

  @Override
  public final void measureText(Rect output) {
    int viewWidth = mNode.mTextInterface.getTextWidth();
    // The ascent-plus-descent offset serves as the top of the rectangle that measureView fills.
    int viewHeight = getBoundsYOffset();

    ViewUtil.measureView(this, viewWidth, viewHeight, output);
  }

  @Override
  public final void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
    super.onPopulateAccessibilityEvent(event);
    event.getText().add(mNode.mContent);
  }
}
