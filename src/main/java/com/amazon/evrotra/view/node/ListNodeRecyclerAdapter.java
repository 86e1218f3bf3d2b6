package com.amazon.evrotra.view.node;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.amazon.evrotra.datasource.SubSceneBinding;
import com.amazon.evrotra.scene.ListNode;
import com.amazon.evrotra.view.SceneView;

/**
 * Adapter supplying the list node's items to the grid.
 */
public final class ListNodeRecyclerAdapter extends RecyclerView.Adapter<ListNodeRecyclerAdapter.ViewHolder> {
  public static final class ViewHolder extends RecyclerView.ViewHolder {
    public final SceneView mItem;

    public ViewHolder(SceneView item) {
      super(item);
      ((ViewGroup) item.getParent()).removeView(item);
      mItem = item;
    }
  }
  public final ListNode.AdapterAccessor mNode;
  public int mUsedSceneViews = 0;

  public ListNodeRecyclerAdapter(ListNode.AdapterAccessor groupNode) {
    mNode = groupNode;
    // Tells RecyclerView that item ids stay stable across data changes.
    setHasStableIds(true);
  }

  @Override public final int getItemCount() {
    ListNode node = mNode.getOuter();
    SubSceneBinding bindings = node.mBindings;
    // No bindings means an empty list (zero items).
    return bindings != null ? bindings.getArrayItemCount(node.mProvider) : 0;
  }

  // Each item is the data source's array element at its position, so the position is its id.
  @Override public final long getItemId(int position) {
    return position;
  }
}
