/*
 * Embeds a separately loaded scene inside a host scene. inflate must run first: it creates the
 * attachment view, then reuses or loads the child SceneView, keyed by this node's path in a shared
 * map, and moves a reused view out of its old parent. Data binding, variable binding, lookups and
 * resource visits then pass into the embedded scene's root. Names of the form "thisNode.rest" are
 * stripped of this node's prefix before they are passed on.
 */
package com.amazon.evrotra.scene;

import Evrotra.Data.Content;
import Evrotra.Data.SceneNode;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.datasource.DataProviderBase;
import com.amazon.evrotra.datasource.SubSceneBinding;
import com.amazon.evrotra.loader.SceneLoader;
import com.amazon.evrotra.util.ResourceAggregator;
import com.amazon.evrotra.view.SceneView;
import com.amazon.evrotra.view.node.AttachmentNodeView;

import java.util.HashMap;

public final class SubSceneNode extends ViewNode {

    /**
     * Set only by inflate, which must run before binding, lookup or resource visits because those
     * read it.
     */
    public SceneView mSubScene;
    public AttachmentNodeView mVisual;

    // Not usable; always throws
    public SubSceneNode() {
        super(null, null, null);
        throw null;
    }

    public SubSceneNode(SceneNode node, GroupNode parent, AnimationContext ctx) {
        super(node, parent, ctx);
    }

    /**
     * Bind to the given data source.
     */
    @Override
    public final void bindDataSource(DataProviderBase dataProvider) {
        super.bindDataSource(dataProvider);
        // After the host's own binding, the embedded root applies the same provider to its
        // sub-scene contents.
        mSubScene.getRootNode().applyDataSourceForSubScene(dataProvider);
    }

    @Override
    public final void applyDataSourceForSubScene(final DataProviderBase dataProvider) {
        mSubScene.getRootNode().applyDataSourceForSubScene(dataProvider);
    }

    @Override
    public final void bindSubSceneVars(SubSceneBinding subSceneBinding, SubSceneBinding.Context context) {
        super.bindSubSceneVars(subSceneBinding, context);
        // When the embedded root declares no variables of its own, the incoming context is passed
        // on unchanged.
        if (null == mSubScene.getRootNode().m_subSubSceneBinding)
            mSubScene.getRootNode().bindSubSceneVars(subSceneBinding, context);
        else {
            // Extend the context with the variables bound by the subscene
            if (context == null) {
                context = new SubSceneBinding.Context();
            }
            // The embedded root receives a context built from the caller's one, with every VarName
            // that its own binding declares added to it.
            SubSceneBinding.Context newContext = new SubSceneBinding.Context(context);
            for (SubSceneBinding.Binding binding : mSubScene.getRootNode().m_subSubSceneBinding.m_Binding) {
                newContext.m_CurrentBindings.add(binding.VarName);
            }
            mSubScene.getRootNode().bindSubSceneVars(subSceneBinding, newContext);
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
    public final SceneView getSubScene(String name) {
        String lookingFor = this.mName;
        // Example: for a node named "menu", the name "menu" returns the embedded scene itself, and
        // "menu.list" asks that scene for "list".
        if (lookingFor.equals(name)) {
            return mSubScene;
        } else if (name.startsWith(lookingFor) &&
                name.charAt(lookingFor.length()) == '.') {
            String newName = name.substring(lookingFor.length() + 1);
            return mSubScene.getSubScene(newName);
        }
        return null;
    }

    @Override
    public final SceneView getInputTarget() {
        return mSubScene;
    }

    public final void inflate(SceneLoader loader, HashMap<String, SceneView> sceneMap) {
        mVisual = new AttachmentNodeView(mParent.mVisual.getContext(), this);
        Content content = mDataNode.content(sCachedContent);
        String sceneName = content.value();
        SceneView subScene = null;
        String filePath = getNodePath(mParent.getOwner().get());
        // The key is this node's path within the owning scene, so the same path reuses a scene
        // already in sceneMap instead of loading it again; the content value only names the scene
        // to load on a miss.
        subScene = sceneMap.get(filePath);
        if (subScene == null) {
            subScene = loader.instanceView(mParent.mVisual.getContext(), sceneName);
            sceneMap.put(filePath, subScene);
        } else {
            // A view can have only one parent, so a reused scene is detached from its previous
            // container before it is added below.
            final ViewParent parent = subScene.getParent();
            if (parent != null) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(subScene);
            }
        }
        subScene.setOwningSubSceneNode(this);
        mVisual.addView(subScene);
        mSubScene = subScene;
    }

    @Override
    public final Node findLayer(String name) {
        Node result = super.findLayer(name);
        if (result != null) {
            return result;
        }

        String lookingFor = this.mName;

        // Example: for node "menu", the name "menu.list" looks up "list" inside the embedded
        // scene.
        if (name.startsWith(lookingFor) &&
                name.length() > lookingFor.length() &&
                name.charAt(lookingFor.length()) == '.') {

            name = name.substring(lookingFor.length() + 1);
            Node child = mSubScene.findLayer(name);
            if (child != null) {
                return child;
            }
        }

        // Reached when the prefixed search misses or the name lacks this prefix; the embedded root
        // is then searched with the lowercased name, which after a prefix match is the stripped
        // remainder.
        return mSubScene.m_rootNode.findLayer(name.toLowerCase());
    }

    @Override
    public final void visitResources(ResourceAggregator aggregator) {
        super.visitResources(aggregator);

        mSubScene.visitResources(aggregator);
    }
}
