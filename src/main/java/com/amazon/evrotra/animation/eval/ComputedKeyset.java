/*
 * Lays out one flat float buffer for the computed values of every property set in the initial or
 * animated data. For each set it records where the set starts, how many floats it spans, and an
 * eight-slot hint array.
 */
package com.amazon.evrotra.animation.eval;

import Evrotra.Data.AnimationData;
import Evrotra.Data.Property;

public final class ComputedKeyset {
    public static final Property sCachedAnimSet = new Property();

    public final int[] mAnimSetOffsets;
    public final int[] mAnimSetStrides;
    public final float[] mComputedKeys;
    public final int[][] mAnimSetHints;

    public ComputedKeyset(AnimationData animData, int type) {
        // type 1 selects the animated data, anything else the initial data
        final int keysets;
        if (type == 1) {
            final int offset = animData.__offset(6);
            keysets = (offset != 0 ? animData.__vector_len(offset) : 0);
        } else {
            final int offset = animData.__offset(8);
            keysets = (offset != 0 ? animData.__vector_len(offset) : 0);
        }
        mAnimSetOffsets = new int[keysets];
        mAnimSetStrides = new int[keysets];
        mAnimSetHints = new int[keysets][];
        int keysetsEntries = 0;
        // With sets of 3 nodes at stride 4 and 2 nodes at stride 3, offsets become 0 and 12,
        // strides 12 and 6, and the buffer holds 18 floats.
        for (int i = 0; i < keysets; ++i) {
            final Property activeSet;
            if (type == 1) {
                // The shared static accessor is repositioned for each set, so nothing is allocated
                // per set. Its contents are only meaningful within this iteration.
                activeSet = animData.animatedData(sCachedAnimSet, i);
            } else {
                activeSet = animData.initialData(sCachedAnimSet, i);
            }
            mAnimSetOffsets[i] = keysetsEntries;
            final int floatsPerNode = activeSet.stride();
            mAnimSetStrides[i] = activeSet.nodesLength() * floatsPerNode;

            mAnimSetHints[i] = new int[8];

            final int floatsPerNode1 = activeSet.stride();
            keysetsEntries += activeSet.nodesLength() * floatsPerNode1;
        }

        // computed keys of all sets, stored as a flat set of floats
        mComputedKeys = new float[keysetsEntries];
    }
}
