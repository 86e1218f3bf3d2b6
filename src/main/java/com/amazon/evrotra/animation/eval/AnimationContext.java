/*
 * Holds one scene's animation data together with the node sets, computed keysets and queued frames
 * derived from it. calculateNodeSet takes each property set of the initial or animated data and
 * builds the list of scene nodes that its stored indices refer to.
 */
package com.amazon.evrotra.animation.eval;

import Evrotra.Data.AnimationData;
import Evrotra.Data.Effect;
import Evrotra.Data.Property;

import com.amazon.evrotra.scene.Node;

import java.util.ArrayList;

public final class AnimationContext {
    public static final Property sCachedAnimSet = new Property();
    public static final Effect sCachedEffect = new Effect();
    public AnimationData mAnimData;
    public AnimationNodeSet[] mAnimatedNodeSets;
    public ComputedKeyset mAnimatedValues;
    public com.amazon.evrotra.effect.Effect[] mEffects;
    public QueuedFrames mFrames;
    public AnimationNodeSet[] mInitialNodeSets;
    public ComputedKeyset mInitialValues;

    public final AnimationNodeSet[] calculateNodeSet(int type, ArrayList<Node> nodes) {
        // type 2 selects the initial data, anything else the animated data
        int nodeSets;
        // ComputedKeyset keys on type 1 instead, so a type other than 1 or 2 picks animated data
        // here but initial data there.
        if (type == 2) {
            final int offset = mAnimData.__offset(8);
            nodeSets = (offset != 0 ? mAnimData.__vector_len(offset) : 0);
        } else {
            final int offset = mAnimData.__offset(6);
            nodeSets = (offset != 0 ? mAnimData.__vector_len(offset) : 0);
        }

        // create node sets
        final AnimationNodeSet[] nodeSet = new AnimationNodeSet[nodeSets];
        for (int i = 0; i < nodeSets; ++i) {

            // construct the active set
            final Property animSet;
            if (type == 2) {
                animSet = mAnimData.initialData(new Property(), i);
            } else {
                animSet = mAnimData.animatedData(new Property(), i);
            }

            final AnimationNodeSet set = new AnimationNodeSet();
            set.mNodes = new ArrayList<>();
            set.mNodes.ensureCapacity(animSet.nodesLength());
            // for each node in the set
            for (int j = 0; j < animSet.nodesLength(); ++j) {
                // Node indices are 4-byte ints in the property's vector at field offset 8, and
                // each must be a valid position in nodes; index 3 picks nodes.get(3). An absent
                // vector maps every entry to node 0.
                final int index = animSet.__offset(8) != 0 ? animSet.bb.getInt(animSet.__vector(animSet.__offset(8)) + j * 4) : 0;
                set.mNodes.add(nodes.get(index));
            }
            nodeSet[i] = set;
        }

        return nodeSet;
    }
}
