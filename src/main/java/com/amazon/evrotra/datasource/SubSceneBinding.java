package com.amazon.evrotra.datasource;

import Evrotra.Data.Property;
import Evrotra.Data.SceneNode;

import com.amazon.evrotra.view.SceneView;

import java.util.ArrayList;

// Binds scene variables to values in sub-scenes.
public final class SubSceneBinding
{
    // -- Types ---------------------------------------------------------------

    public final class Assignment
    {
        public String VarName; // Variable name that is going to get a value
        public String DataSource;        // Data source that provides that value
        public int[] Index;        // The array index. An empty array means it is not an array.
    }

    public final class Binding
    {
        public SceneView SubScene;    // The sub scene that is bound
        public String Layer;       // The layer name that contains the variable
        public int LayerHashValue; // Hash of the layer name
        public String VarName;     // The variable that is set
        public DataProviderBase.BindingType Type;        // The type of the variable
    }

    public static final class Context
    {
        public Context()
        {
            m_CurrentBindings = new ArrayList<>();
        }

        /**
         * Copies the strings into a new list, so later changes to either context's list don't
         * affect the other.
         */
        public Context(Context Other)
        {
            m_CurrentBindings = new ArrayList<>(Other.m_CurrentBindings.size());
            for (String Binding: Other.m_CurrentBindings)
                m_CurrentBindings.add(Binding);
        }

        public final ArrayList<String> m_CurrentBindings;  // The variables currently bound
    }

    /**
     * Reuses the entry for the same sub-scene (compared by identity) and layer name, so each pair
     * gets at most one binding. The variable name and type are overwritten on every call.
     */
    public final void bind(String VarName, SceneView SubScene, String Layer, DataProviderBase.BindingType Type)
    {
        Binding Entry = null;
        for (Binding Bind: m_Binding)
        {
            if (Bind.SubScene == SubScene && Bind.Layer.equals(Layer))
                Entry = Bind;
        }
        if (Entry == null)
        {
            Entry = new Binding();
            Entry.SubScene = SubScene;
            Entry.Layer = Layer;
            // The hash is computed only when the entry is created. Layer is never reassigned on an
            // existing entry here.
            Entry.LayerHashValue = Layer.hashCode();
            m_Binding.add(Entry);
        }
        // The variable might have changed while in edit mode.
        Entry.VarName = VarName;
        Entry.Type = Type;
    }

    /**
     * Returns the largest count over all assignments; for example, counts 3 and 5 give 5. With no
     * assignments it returns 0.
     */
    public final int getArrayItemCount(DataProviderV2 DataSource)
    {
        int ItemCount = 0;
        for (Assignment Child: m_Assignments)
        {
            ItemCount = Math.max(DataSource.getItemCount(Child.DataSource, Child.Index), ItemCount);
        }
        return ItemCount;
    }

    public final ArrayList<Binding> m_Binding;    // Bindings for this scene
    public final ArrayList<Assignment> m_Assignments;  // Array/property assignments

    public SubSceneBinding() {
        m_Binding = new ArrayList<>();
        m_Assignments = new ArrayList<>();
    }

    
    // Extract the data sources from the property bag of a node
    public static void PopulateSubSceneBindings(SubSceneBinding This, SceneNode node)
    {
        // Go through the property bag looking for "subscene_varbind" properties. These properties
        // are used to assign values from data sources to sub-scene layers.
        int propOffset = node.__offset(12);
        // A zero offset means the node has no properties vector, so the loop doesn't run.
        int len = propOffset != 0 ? node.__vector_len(propOffset) : 0;
        for (int i = 0; i < len; ++i) {
            // Repositions the shared static accessor instead of allocating one, so prop is valid
            // only until the next properties() call.
            final Property prop = node.properties(sCachedProperty, i);
            final String name;
            {
                final int o = prop.__offset(4);
                // A zero field offset means the property has no name field.
                name = o != 0 ? prop.__string(o + prop.bb_pos) : null;
            }

            // Matched case-insensitively, so "SubScene_VarBind" also counts.
            if ("subscene_varbind".equalsIgnoreCase(name)) {
                final String Text = prop.strValue();

                // Format is <var>:<datasource> or <var>:<datasource>:<index>

                final int FirstColon = Text.indexOf(':');
                final int LastColon  = Text.lastIndexOf(':');

                int[] Index;
                // The value must contain a colon. "title:movies" gives source "movies" with no
                // index, and "title:movies:3" gives index {3}. With extra colons the source keeps
                // the middle ones: "a:b:c:2" gives source "b:c". The text after the last colon
                // must parse as an integer.
                String VarName = Text.substring(0, FirstColon);
                String DataSource;
                if (FirstColon == LastColon) {
                    Index = DataProviderV2.NO_INDEX;    // No array
                    DataSource = Text.substring(FirstColon + 1);
                }
                else {
                    final String IndexText = Text.substring(LastColon + 1);
                    Index = new int[1];
                    DataSource = Text.substring(FirstColon + 1, LastColon);
                    Index[0] = Integer.parseInt(IndexText);
                }

                // Assignments are keyed by variable name. A later property for the same variable
                // replaces the earlier source and index.
                Assignment Assign = null;
                for (Assignment Binding: This.m_Assignments) {
                    if (Binding.VarName.equals(VarName))
                        Assign = Binding;
                }
                if (Assign == null) {
                    // Assignment is an inner class, so it is created through the owning
                    // SubSceneBinding instance.
                    Assign = This.new Assignment();
                    Assign.VarName = VarName;
                    This.m_Assignments.add(Assign);
                }
                Assign.DataSource = DataSource;
                Assign.Index = Index;
            }
        }
    }

    /**
     * A single reusable accessor shared by all calls to PopulateSubSceneBindings.
     */
    public static final Property sCachedProperty = new Property();
}
