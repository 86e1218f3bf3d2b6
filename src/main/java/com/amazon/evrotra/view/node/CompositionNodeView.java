/*
 * Arranges child views that each stand for a scene node. Measurement offers every child this
 * node's content size; layout then places each visible child at its node's layout offset, with its
 * content size plus any additional height. Layout throws when a child does not implement
 * INodeView. Focus entering the group goes to the container of the first focusable node found,
 * with the default ViewGroup search as a fallback.
 */
package com.amazon.evrotra.view.node;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.amazon.evrotra.scene.GroupNode;
import com.amazon.evrotra.scene.Node;
import com.amazon.evrotra.scene.RootNode;
import com.amazon.evrotra.scene.ViewNode;

public final class CompositionNodeView extends GroupNodeBaseView
{
    public GroupNode mNode;

    public CompositionNodeView(Context context, ViewNode rootNode)
    {
        super(context, rootNode);
    }

    @Override
    public GroupNode getNode()
    {
        return mNode;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            // Only GONE children are skipped; INVISIBLE children are still laid out.
            if (view.getVisibility() == GONE)
                continue;
            if (view instanceof INodeView) {
                INodeView nodeView = (INodeView) view;
                Node node = nodeView.getNode();

                int left = nodeView.getLayoutOffsetX();
                int right = nodeView.getLayoutOffsetX() + node.getContentWidth();
                int top = nodeView.getLayoutOffsetY();
                // With an offset of (10, 20), content of 100x50 and an additional height of 8, the
                // bounds are 10, 20, 110, 78. The offsets are relative to this view, so l and t
                // are not used.
                int bottom = nodeView.getLayoutOffsetY() + node.getContentHeight() +
                        nodeView.getAdditionalHeight();
                view.layout(left, top, right, bottom);

            } else
                throw new RuntimeException("Trying to add non-scene node view based view to view group");
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Node node = mNode;
        int width = node.getContentWidth();
        int height = node.getContentHeight();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // Every child is offered the group's own size as AT_MOST, not its node's size; layout
            // later assigns node sizes regardless of what the child measured.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, 0),
                View.resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    public final boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
    {
        Node focusable;
        // The root searches only its GroupNode children, in order, and stops at the first non-null
        // result; other child nodes are skipped.
        if (getNode() instanceof RootNode) {
            // The root takes the first focusable node found in its group children
            focusable = null;
            for (int index = 0; index < getNode().mChildren.size(); index++) {
                Node node = getNode().getChild(index);
                if (node instanceof GroupNode) {
                    focusable = ((GroupNode)node).findFocusNode();
                    if (focusable != null)
                        break;
                }
            }
        } else
            focusable = getNode().findFocusNode();
        // Focus is requested on the view that contains the found node; with no node found, or a
        // refusal, the default search runs.
        boolean result = (focusable != null) ? focusable.getContainer().requestFocus() : false;
        if (!result)
            result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        return result;
    }
}
