package com.amazon.evrotra.datasource;

import android.view.View;

import com.amazon.evrotra.scene.Node;

import java.util.ArrayList;

/**
 * Version 2 Data Provider interface.
 */
public abstract class DataProviderV2 extends DataProviderBase {

    /**
     * Shared zero-length index path for values that are not array items. Being empty, it can be
     * shared without being modified.
     */
    public static final int[] NO_INDEX = new int[0];

    public DataProviderV2() {
        m_bindings = new ArrayList<>();
        m_subSceneBindings = new ArrayList<>();
    }

    /**
     * Called to get the number of items in an array.
     *
     * @param name Name of the array.
     * @param index Parent array index path.
     * @return array size
     */
    public abstract int getItemCount(String name, int[] index);

    /**
     * Called to get the text value of a text field.
     *
     * @param name Name of the value to look up.
     * @param index Array index if name is an array, otherwise empty
     * @param textNode The node that is being updated
     * @return Text to display.
     */
    public String getText(String name, int[] index, Node textNode) {
        // Null means this provider has no text for the name. Subclasses override this to supply
        // values.
        return null; // No data
    }

    @Override
    public View getView(String name, int[] index, Node node) {
        // No view by default. Subclasses that bind views override this.
        return null;
    }

    @Override
    public void updateView(View view, String name, int[] index, Node node) {
    }
}
