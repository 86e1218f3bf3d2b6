/*
 * Builds a leaf view from a node's content: footage becomes a view that loads its named resource
 * through the cache, and a solid becomes a painted rectangle sized to the content, with its color
 * read straight from the flatbuffer table. The solid's alpha is kept apart as a base alpha and
 * multiplied into each evaluated opacity, so animation scales the solid's own transparency. An
 * "accessibility_desc" property, when present, becomes the view's content description.
 */
package com.amazon.evrotra.scene;

import Evrotra.Data.Color;
import Evrotra.Data.Content;
import Evrotra.Data.SceneNode;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.evrotra.util.ResourceAggregator;
import com.amazon.evrotra.view.node.FootageNodeView;
import com.amazon.evrotra.view.node.LeafNodeView;
import com.amazon.evrotra.view.node.SolidNodeView;
import com.google.flatbuffers.Table;

public final class VisualNode extends ViewNode {

    public LeafNodeView mVisual;
    /**
     * Starts at 1, so footage leaves the evaluated opacity unscaled.
     */
    public float mBaseAlpha;

    public VisualNode(SceneNode node, GroupNode parent, AnimationContext ctx, ResourceCache cache) {
        super(node, parent, ctx);
        mBaseAlpha = 1.0f;

        Content content = node.content(sCachedContent);

        // The parent must be non-null and must already have built its mVisual.
        Context context = parent.mVisual.getContext();

        switch (content.type()) {
            case 1: {
                // Footage
                FootageNodeView footageView = new FootageNodeView(context);
                footageView.mNode = this;
                footageView.mFootage = null;
                footageView.mResourceCache = cache;
                footageView.mResourceName = content.value();
                mVisual = footageView;
                break;
            }
            case 0: {
                // Solid: the color struct sits in field slot 6 of the solid table
                final Table solid = cache.getSolidResource(content.value());
                Color color = null;
                // FlatBuffers __offset returns 0 when the field is absent; otherwise it is
                // relative to the table start, which is why bb_pos adds solid.bb_pos.
                int colorOffset = solid.__offset(6);
                if (colorOffset != 0) {
                    color = new Color();
                    color.bb_pos = colorOffset + solid.bb_pos;
                    color.bb = solid.bb;
                }
                // Color holds four floats in 0..1 at byte offsets 0, 4, 8 and 12 for red, green,
                // blue and alpha. Each channel is scaled by 255 and truncated: 0.5 gives 127, 1.0
                // gives 255. An absent color reads as all zeros: black at alpha 0.
                final int argb = color == null ? android.graphics.Color.BLACK : android.graphics.Color.rgb(
                        (int) (color.bb.getFloat(color.bb_pos) * 255),
                        (int) (color.bb.getFloat(color.bb_pos + 4) * 255),
                        (int) (color.bb.getFloat(color.bb_pos + 8) * 255));
                mBaseAlpha = color == null ? 0 : color.bb.getFloat(color.bb_pos + 12);

                SolidNodeView solidView = new SolidNodeView(context);
                solidView.mNode = this;
                (solidView.mPaint = new Paint()).setColor(argb);
                solidView.mSolidWidth = getContentWidth();
                solidView.mSolidHeight = getContentHeight();
                mVisual = solidView;
                break;
            }
        }

        int accessibilityPropIndex = getNodePropertyIndex("accessibility_desc");
        if (accessibilityPropIndex != -1) {
            String desc = getNodePropertyAsStr(accessibilityPropIndex);
            mVisual.setContentDescription(desc);
        }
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
    public final void onOpacityEvaluated(float value) {
        // Example: a base alpha of 0.5 and an evaluated opacity of 0.8 pass 0.4 to the base
        // handler.
        super.onOpacityEvaluated(value * mBaseAlpha);
    }

    @Override
    public final void handleCachedLayer(boolean asDefault, ViewNode.BlendMode blendMode) {
        // The default flag is ignored; only the blend mode reaches the leaf view.
        mVisual.setBlendMode(blendMode);
    }

    @Override
    public final void visitResources(ResourceAggregator aggregator) {
        super.visitResources(aggregator);

        Content content = mDataNode.content(sCachedContent);
        // Only footage contributes, and only once its image is loaded; solids have no resource to
        // report.
        if (content.type() == 1) {
            FootageNodeView footageView = (FootageNodeView) mVisual;
            if (footageView.getFootage() != null) {
                aggregator.onImage(content.value(), footageView.getFootage());
            }
        }
    }

}
