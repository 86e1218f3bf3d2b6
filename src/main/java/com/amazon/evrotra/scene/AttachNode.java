/*
 * Wraps an attachment view as a scene node: the same AttachmentNodeView serves as both visual and
 * container. Resource visiting also passes into the attached view when that view is itself a
 * SceneView, so its resources are collected with the host's.
 */
package com.amazon.evrotra.scene;

import Evrotra.Data.SceneNode;

import android.view.View;

import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.util.ResourceAggregator;
import com.amazon.evrotra.view.SceneView;
import com.amazon.evrotra.view.node.AttachmentNodeView;

public final class AttachNode extends ViewNode {

    /**
     * Not assigned in this class; getVisual, getContainer and visitResources all read it, so it
     * must be set before use.
     */
    public AttachmentNodeView mVisual;

    public AttachNode(SceneNode node, GroupNode parent, AnimationContext ctx) {
        super(node, parent, ctx);
    }

    @Override
    public final View getVisual() {
        return mVisual;
    }

    @Override
    public final View getContainer() {
        return mVisual;
    }

    @Override
    public final void visitResources(ResourceAggregator aggregator) {
        super.visitResources(aggregator);

        // Only a SceneView attachment contributes resources; other attached view types are
        // skipped.
        if (mVisual.getAttachedView() instanceof SceneView) {
            ((SceneView) mVisual.getAttachedView()).visitResources(aggregator);
        }
    }

}
