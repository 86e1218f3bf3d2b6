/*
 * Holds the scene nodes that one property set refers to, in stored order.
 */
package com.amazon.evrotra.animation.eval;

import com.amazon.evrotra.scene.Node;

import java.util.ArrayList;

public final class AnimationNodeSet {
    public ArrayList<Node> mNodes;

    public AnimationNodeSet() {
    }
}
