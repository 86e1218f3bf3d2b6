/*
 * Maps one element of a parent array to a data provider of its own. Each lookup puts this
 * element's index in front of the caller's index path and forwards the call to the parent
 * provider, so nested arrays resolve through a chain of these wrappers.
 */
package com.amazon.evrotra.datasource;

import android.view.View;

import com.amazon.evrotra.scene.Node;

/** Mapper for array of arrays. */
public final class IndexedDataProvider extends DataProviderV2 {
    public final int mIndex;
    public final DataProviderV2 mParentSource;
    public int[] mCached = null;

    public IndexedDataProvider(DataProviderV2 parent, int childIndex) {
        mIndex = childIndex;
        mParentSource = parent;
    }

    /**
     * Builds the parent's path by putting mIndex first. With mIndex 2 and index {5, 7} it returns
     * {2, 5, 7}, and an empty index gives {2}. The array is reused while lengths match, so the
     * next call overwrites it.
     */
    public final int[] getIndexPath(int[] index) {
        int len = index.length;
        if (mCached == null || mCached.length != len + 1)
            mCached = new int[len + 1];
        final int[] result = mCached;
        for (int i = 0; i < len; ++i)
            result[i + 1] = index[i];
        result[0] = mIndex;
        return result;
    }

    @Override
    public final int getItemCount(String name, int[] index) {
        index = getIndexPath(index);
        return mParentSource.getItemCount(name, index);
    }

    @Override
    public final String getText(String name, int[] index, Node textNode) {
        index = getIndexPath(index);
        return mParentSource.getText(name, index, textNode);
    }

    @Override
    public final View getView(String name, int[] index, Node node)
    {
        index = getIndexPath(index);
        return mParentSource.getView(name, index, node);
    }

    @Override
    public final void updateView(View view, String name, int[] index, Node node)
    {
        index = getIndexPath(index);
        mParentSource.updateView(view, name, index, node);
    }
}
