package com.amazon.evrotra.view.node;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import com.amazon.evrotra.effect.CachedLayer;
import com.amazon.evrotra.scene.Node;
import com.amazon.evrotra.scene.ViewNode;
import com.amazon.evrotra.view.SceneView;

/**
 * Base for view groups backed by a scene node. It gives INodeView layout offsets from the node's
 * base position and reports overlapping rendering only for nodes with the cached-layer effect. It
 * routes focus search through scene siblings, then the node's input target, and clips drawing to
 * the node. Subclasses supply getNode.
 */
public abstract class GroupNodeBaseView extends ViewGroup implements INodeView
{
    public final boolean mCachedLayer;

    public GroupNodeBaseView(Context context, ViewNode rootNode)
    {
        super(context);
        // The effect is read once, from the node passed in; later changes to the node's effects
        // are not seen here.
        mCachedLayer = rootNode.hasEffect(CachedLayer.Instance);
    }

    @Override
    public abstract ViewNode getNode();

    /* INodeView implementation. */
    @Override
    public int getAdditionalHeight() { return 0; }
    @Override
    public int getLayoutOffsetX() { return (int)getNode().getBasePosition().x(); }
    @Override
    public int getLayoutOffsetY() { return (int)getNode().getBasePosition().y(); }
    /* End INodeView implementation. */

    @Override
    public final boolean hasOverlappingRendering()
    {
        // Only nodes with a cached layer report overlapping content, so for the others Android can
        // apply alpha without an offscreen buffer.
        return mCachedLayer;
    }

    @Override
    public final View focusSearch(View focused, int direction)
    {
        View result = null;
        // A sibling node in the given direction wins first; the input target's focus-search event
        // is asked next, and the default search runs only when both return null.
        Node siblingNode = getNode().findSiblingFocusNode(direction);
        if (siblingNode != null) {
            result = siblingNode.getContainer();
        } else {
            ViewNode vNode = getNode();
            result = vNode.getInputTarget().fireFocusSearchEvent(direction);
            if (result == null)
                result = super.focusSearch(focused, direction);
        }
        return result;
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private String getDockedNodes()
    {
        return getNode().getDockingDesc();
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private String getLayerName()
    {
        String name;
        // A node without a parent is labelled with its owning scene's name; any other node is
        // labelled with its node path.
        if (getNode().mParent == null) {
            SceneView ownerView = (SceneView) getNode().getOwner().get();
            name = ownerView == null ? "<null owner>" : ownerView.getSceneName();
        } else
            name = getNode().getNodePath(null);
        return name;
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private int getBitmapSize()
    {
        return ViewUtil.getImageSize(getNode());
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private int getResourceSize()
    {
        return ViewUtil.getResourceSize(getNode());
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private int getCachedLayerSize()
    {
        return ViewUtil.getCachedLayerSize(getNode());
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // The clip is applied before super.onDraw, so the group's own drawing is limited to the
        // node's clip.
        ViewUtil.doClip(getNode(), canvas);
        super.onDraw(canvas);
    }
}
