/*
 * Hosts at most one child view inside a scene node and gives it the node's content size at the
 * origin. Measure and layout both throw when more than one child is present. Focus requests go
 * first to the attached child, then to the default ViewGroup search.
 */
package com.amazon.evrotra.view.node;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.amazon.evrotra.scene.Node;
import com.amazon.evrotra.scene.ViewNode;

public final class AttachmentNodeView extends GroupNodeBaseView
{
    public final ViewNode mNode;

    public AttachmentNodeView(Context context, ViewNode node)
    {
        super(context, node);
        mNode = node;
    }

    public View getAttachedView()
    {
        // Returns null when no view is attached.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public ViewNode getNode()
    {
        return mNode;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        if (childCount > 1)
            throw new RuntimeException("Only one view allowed to be child of attachment point!");
        if (childCount == 1) {
            View view = getChildAt(0);
            Node node = mNode;
            // The child is placed at 0,0 with the node's content size, whatever l, t, r and b are
            // and whatever size the child measured.
            view.layout(0, 0, node.getContentWidth(), node.getContentHeight());
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int childCount = getChildCount();
        if (childCount > 1)
            throw new RuntimeException("Only one view allowed to be child of attachment point!");
        int width = 0;
        int height = 0;
        if (childCount == 1) {
            Node node = mNode;
            width = node.getContentWidth();
            height = node.getContentHeight();

            View child = getChildAt(0);

            // AT_MOST lets the child measure smaller, but layout still gives it the full content
            // size.
            int wms = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            int hms = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

            child.measure(wms, hms);
        }
        // With no child, the width and height stay 0 and the view requests a 0x0 size.
        setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, 0),
                View.resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        boolean result = false;
        View attached = getAttachedView();
        if (attached != null)
            result = attached.requestFocus();
        // Falls back to the default search when there is no attached view or it refuses focus.
        if (!result)
            result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        return result;
    }
}
