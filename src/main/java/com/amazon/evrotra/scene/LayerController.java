/*
 * Gives a controller name-based access to the properties of its bound node, turning the node's
 * index of -1 for a missing property into false or null.
 */
package com.amazon.evrotra.scene;

public abstract class LayerController {
    public Node mNode;

    public final boolean nodePropertyExists(String name) {
        int index = mNode.getNodePropertyIndex(name);
        return index != -1;
    }

    public final String getNodePropertyAsStr(String name) {
        int index = mNode.getNodePropertyIndex(name);
        if (index != -1) {
            return mNode.getNodePropertyAsStr(index);
        }

        return null;
    }
}
