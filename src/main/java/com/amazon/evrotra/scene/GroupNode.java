/*
 * Builds the container level of the scene tree: each group owns an ordered child list and a
 * ViewGroup that holds its children's views. Data binding, sub-scene variable binding and resource
 * visits handle this node first, then go to every child in list order. Layer lookup walks dotted
 * paths such as "outer.inner.layer" by matching this group's name at an offset and recursing into
 * the children past the dot. Sub-scene lookup returns the first match found among the children.
 */
package com.amazon.evrotra.scene;

import Evrotra.Data.SceneNode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.datasource.DataProviderBase;
import com.amazon.evrotra.datasource.SubSceneBinding;
import com.amazon.evrotra.util.ResourceAggregator;
import com.amazon.evrotra.view.SceneView;
import com.amazon.evrotra.view.node.CompositionNodeView;

import java.util.ArrayList;

public class GroupNode extends ViewNode {

    public ViewGroup mVisual;
    /**
     * Kept in addChild order; lookups and findFocusNode return the first matching child in this
     * order.
     */
    public ArrayList<Node> mChildren;

    public GroupNode(SceneNode node, GroupNode parent, AnimationContext ctx) {
        super(node, parent, ctx);
        mChildren = new ArrayList<>();

        // inflate reads the parent's view context, so this constructor needs a non-null parent
        // whose mVisual is already built.
        inflate();
    }

    // Skips child list setup and view inflation; the caller does both itself
    public GroupNode(SceneNode node, GroupNode parent, AnimationContext ctx, int ignored) {
        super(node, parent, ctx);
    }

    public void inflate() {
        constructView(mParent.mVisual.getContext());
    }

    @Override
    public final View getContainer() {
        return mVisual;
    }

    /**
     * Returning false from an override keeps children in mChildren for traversal while leaving
     * their views out of this group's ViewGroup.
     */
    public boolean shouldAttachChildViews() {
        return true;
    }


    public void constructView(Context context) {
        CompositionNodeView view = new CompositionNodeView(context, this);

        view.setFocusable(false);
        view.mNode = this;

        mVisual = view;
    }

    public final void addChild(Node child) {
        // The child must have been constructed with this group as its parent; the check runs
        // before anything is added, so a rejected child leaves the list and views untouched.
        if (child.mParent != this) {
            throw new RuntimeException("Trying to add child that has different parent!");
        }

        mChildren.add(child);

        // The container takes precedence over the visual; a child with neither is still listed for
        // traversal but adds nothing to the view hierarchy.
        View container = child.getContainer() != null ? child.getContainer() : child.getVisual();
        if (container != null && shouldAttachChildViews()) {
            mVisual.addView(container);
        }
    }

    public final Node getChild(int index) {
        return mChildren.get(index);
    }

    @Override
    public final SceneView getSubScene(String name) {
        final int size = mChildren.size();
        for (int i = 0; i < size; ++i) {
            SceneView subScene = getChild(i).getSubScene(name);
            if (subScene != null) {
                return subScene;
            }
        }

        return null;
    }

    @Override
    public final Node findLayerOffset(final String name, final int offset) {
        // The base lookup is tried first; the dotted-prefix descent starts only if it misses.
        Node result = super.findLayerOffset(name, offset);
        if (result != null) {
            return result;
        }

        String lookingFor = this.mName;
        // Example: a group named "menu" at offset 0 with name "menu.item" passes, and childOffset
        // becomes 0 + 4 + 1 = 5, so children compare their names from "item" onward. A name of
        // exactly "menu" fails the length check and yields null here.
        if (name.startsWith(lookingFor, offset) &&
            name.length() > lookingFor.length() + offset &&
            name.charAt(lookingFor.length() + offset) == '.') {
            final int childOffset = offset + lookingFor.length() + 1;

            ArrayList<Node> children = mChildren;
            final int size = children.size();
            for (int i = 0; i < size; ++i) {
                Node node = children.get(i);
                Node child = node.findLayerOffset(name, childOffset);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void applyDataSourceForSubScene(final DataProviderBase dataProvider) {
        ArrayList<Node> children = mChildren;
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            children.get(i).applyDataSourceForSubScene(dataProvider);
        }
    }

    @Override
    public void bindDataSource(DataProviderBase dataProvider) {
        super.bindDataSource(dataProvider);

        ArrayList<Node> children = mChildren;
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            children.get(i).bindDataSource(dataProvider);
        }
    }

    @Override
    public final void bindSubSceneVars(SubSceneBinding subSceneBinding, SubSceneBinding.Context context) {
        super.bindSubSceneVars(subSceneBinding, context);

        ArrayList<Node> children = mChildren;
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            children.get(i).bindSubSceneVars(subSceneBinding, context);
        }
    }

    public final Node findFocusNode() {
        for (int i = 0; i < mChildren.size(); i++) {
            Node node = getChild(i);
            // Children without a "focus_default" property get index -1 and are skipped; the first
            // child whose property reads true wins, and grandchildren are not searched.
            int index = getChild(i).getNodePropertyIndex("focus_default");

            if (index != -1) {
                boolean focus = node.getNodePropertyAsBool(index);
                if (focus) {
                    return node;
                }
            }
        }

        return null;
    }

    @Override
    public Node findLayer(final String name) {
        return findLayerOffset(name, 0);
    }

    @Override
    public final void visitResources(ResourceAggregator aggregator) {
        super.visitResources(aggregator);

        ArrayList<Node> children = mChildren;
        final int size = children.size();
        for (int i = 0; i < size; ++i) {
            children.get(i).visitResources(aggregator);
        }
    }

}
