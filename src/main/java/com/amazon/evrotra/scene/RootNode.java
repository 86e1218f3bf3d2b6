/*
 * Top of a scene's node tree: it has no parent node, builds its container view from the owning
 * SceneView's context, and holds that SceneView only weakly. When a sub-scene binding is attached,
 * applying a data source registers that binding with the provider. It then pushes each assigned
 * value to every binding that shares its variable name.
 */
package com.amazon.evrotra.scene;

import Evrotra.Data.SceneNode;

import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.datasource.DataProviderBase;
import com.amazon.evrotra.datasource.SubSceneBinding;
import com.amazon.evrotra.view.SceneView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class RootNode extends GroupNode {

    public final WeakReference<SceneView> mOwner;
    public SubSceneBinding m_subSubSceneBinding;

    public RootNode(SceneNode node, AnimationContext ctx, SceneView owner) {
        // The four-argument super skips child list creation and inflation, which would read a
        // parent's view; both are done here from the owner instead.
        super(node, null, ctx, 0);
        mChildren = new ArrayList<>();

        constructView(owner.getContext());

        // A weak reference, so this node tree does not by itself keep its SceneView reachable.
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public final WeakReference<SceneView> getOwner() {
        return mOwner;
    }

    @Override
    public final void applyDataSourceForSubScene(DataProviderBase dataProvider) {
        super.applyDataSourceForSubScene(dataProvider);
        if (null != m_subSubSceneBinding) {
            dataProvider.m_subSceneBindings.add(m_subSubSceneBinding);
            // Assignments and bindings are matched by VarName across both lists, so one assignment
            // can drive several bindings.
            for (SubSceneBinding.Assignment assignment : m_subSubSceneBinding.m_Assignments) {
                for (SubSceneBinding.Binding binding : m_subSubSceneBinding.m_Binding) {
                    if (binding.VarName.equals(assignment.VarName))
                        dataProvider.applyValue(binding.Type, assignment.DataSource, assignment.Index, binding.SubScene, binding.Layer, binding.LayerHashValue);
                }
            }
        }
    }

    @Override
    public final Node findLayer(String name) {
        // Unlike GroupNode, the root's own name is not part of the path; each child is searched
        // with the full name.
        final int size = mChildren.size();
        for (int i = 0; i < size; ++i) {
            Node result = getChild(i).findLayer(name);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

}
