/*
 * Builds the runtime node tree and its Android views for a scene stored as FlatBuffers tables,
 * then re-hooks externally registered views and controllers onto the new layers. inflateScene
 * detaches views left over from the previous scene and removes the root view's old data-source
 * bindings. It then picks the resource cache whose source name matches and calls createNodes.
 * createNodes sets up the effects table and animation context, builds the tree through
 * createChildren, createLeafNode and inflateNode (sounds, fonts, localized text, sub scenes), and
 * writes initial animation values onto the nodes. Finally, attached views and controllers are
 * placed by path and the earlier data source is bound to the new root node.
 */
package com.amazon.evrotra.view;

import Evrotra.Data.AnimationData;
import Evrotra.Data.Content;
import Evrotra.Data.Dimension;
import Evrotra.Data.FontResource;
import Evrotra.Data.Property;
import Evrotra.Data.RawResource;
import Evrotra.Data.Scene;
import Evrotra.Data.SceneNode;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.evrotra.NamedId;
import com.amazon.evrotra.animation.eval.AnimationContext;
import com.amazon.evrotra.animation.eval.AnimationEvaluator;
import com.amazon.evrotra.animation.eval.AnimationNodeSet;
import com.amazon.evrotra.animation.eval.ComputedKeyset;
import com.amazon.evrotra.animation.eval.QueuedFrames;
import com.amazon.evrotra.audio.AudioCoordinator;
import com.amazon.evrotra.datasource.DataProviderBase;
import com.amazon.evrotra.effect.CachedLayer;
import com.amazon.evrotra.effect.CustomParameterEffect;
import com.amazon.evrotra.effect.Effect;
import com.amazon.evrotra.effect.ToggleVisibility;
import com.amazon.evrotra.loader.SceneLoader;
import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.evrotra.scene.AttachNode;
import com.amazon.evrotra.scene.AudioNode;
import com.amazon.evrotra.scene.GroupNode;
import com.amazon.evrotra.scene.LayerController;
import com.amazon.evrotra.scene.ListNode;
import com.amazon.evrotra.scene.Node;
import com.amazon.evrotra.scene.RootNode;
import com.amazon.evrotra.scene.SubSceneNode;
import com.amazon.evrotra.scene.TextNode;
import com.amazon.evrotra.scene.VisualNode;
import com.amazon.evrotra.view.node.AdjustableSizeTransparentTextView;
import com.amazon.evrotra.view.node.AttachmentNodeView;
import com.amazon.evrotra.view.node.ITextView;
import com.amazon.evrotra.view.node.TextNodeParagraphView;
import com.amazon.evrotra.view.node.TextNodeView;
import com.amazon.tv.ime.FireTVIME;
import com.amazon.tv.ime.FireTVIME$19;
import com.amazon.tv.ime.LoopingAnimationPlayer;
import com.google.flatbuffers.Table;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads resources and creates the view hierarchy for scenes.
 */
public final class ViewAssembler {

    /**
     * Supplies the scene sources that inflateScene searches for a resource cache, and is handed to
     * every sub-scene node when it inflates.
     */
    public SceneLoader m_loader;
    public String m_sceneName;

    /**
     * Written at the start of inflateScene and compared against each loader source's mSource to
     * choose the ResourceCache used for node creation.
     */
    public String m_sourceName;

    /**
     * Views that are re-parented on every inflateScene call: each is removed from its current
     * parent, then placed into the AttachNode found at its path. A path that does not resolve to
     * an AttachNode leaves the view detached.
     */
    public ArrayList<AttachedView> m_attachedViews;

    public ArrayList<AttachedText> m_attachedText;

    /**
     * Re-applied through internalAttachController after each inflation; the boolean result is
     * ignored, so a path with no matching layer is skipped silently.
     */
    public ArrayList<AttachedController> m_attachedControllers;

    /**
     * Map shared with SubSceneNode.inflate together with the loader, so every sub scene inflated
     * by this assembler uses the same map.
     */
    public HashMap<String, SceneView> m_subScenes;

    /**
     * A view for the given path in the scene view
     */
    public static final class AttachedView {
        /**
         * Lookup key passed to SceneView.findLayer when the view is placed after inflation.
         */
        public String path;
        public View view;
    }

    public static final class AttachedText {

    }

    /**
     * A controller for the given object in the scene view
     */
    public static final class AttachedController {
        public String path;
        /**
         * Linked in both directions with the node found at path, through Node.mController and
         * LayerController.mNode.
         */
        public LayerController controller;
    }

    /**
     * Helper method to traverse the scene view hierarchy and attach a controller to the appropriate visual node
     * @param controller Controller to attach.
     * @param path Path of view in the hierarchy.
     * @param view SceneView to start search from.
     * @return True on success, false if path not found.
     */
    public static boolean internalAttachController(LayerController controller, String path, SceneView view) {
        // findLayer resolves the path from the given view; when no layer matches, the method
        // returns false before the controller or any player setting is touched.
        Node node = view.findLayer(path);
        if (node == null) {
            return false;
        }

        // The node and controller are linked both ways before any properties are read, so they
        // stay linked even if a later property fails to parse.
        node.mController = controller;
        controller.mNode = node;

        Dimension dimension = new Dimension();
        node.mDataNode.dimension(dimension);
        // Only controllers of this subclass are accepted; any other LayerController fails this
        // cast with a ClassCastException.
        final FireTVIME$19 fireTVIMEController = (FireTVIME$19) controller;

        // Each tuning value comes from a node property when present, otherwise from a default:
        // both blend rates default to 8. Present values go through Float.parseFloat, so a
        // non-numeric string throws NumberFormatException.
        final float blendInRate = (fireTVIMEController.nodePropertyExists("blend_inc")) ?
                Float.parseFloat(fireTVIMEController.getNodePropertyAsStr("blend_inc")) : 8.f;
        final float blendOutRate = (fireTVIMEController.nodePropertyExists("blend_dec")) ?
                Float.parseFloat(fireTVIMEController.getNodePropertyAsStr("blend_dec")) : 8.f;

        final FireTVIME fireTVIME = fireTVIMEController.fireTVIME;
        fireTVIME.mCoilPlayer.mBlendIncreaseRate = blendInRate;
        fireTVIME.mCoilPlayer.mBlendDecreaseRate = blendOutRate;

        // BlendType.valueOf needs the exact enum constant name (case-sensitive), and an unknown
        // name throws IllegalArgumentException; an absent property gives Linear.
        final LoopingAnimationPlayer.BlendType blendInType = (fireTVIMEController.nodePropertyExists("blend_inc_type")) ?
                LoopingAnimationPlayer.BlendType.valueOf(fireTVIMEController.getNodePropertyAsStr("blend_inc_type")) : LoopingAnimationPlayer.BlendType.Linear;
        final LoopingAnimationPlayer.BlendType blendOutType = (fireTVIMEController.nodePropertyExists("blend_dec_type")) ?
                LoopingAnimationPlayer.BlendType.valueOf(fireTVIMEController.getNodePropertyAsStr("blend_dec_type")) : LoopingAnimationPlayer.BlendType.Linear;

        fireTVIME.mCoilPlayer.mBlendIncreaseType = blendInType;
        fireTVIME.mCoilPlayer.mBlendDecreaseType = blendOutType;

        // The min and max values have no default: when the property is absent, the field keeps
        // whatever value the owner already held.
        if(fireTVIMEController.nodePropertyExists("value_min"))
            fireTVIME.mScaledRMSMin = Float.parseFloat(fireTVIMEController.getNodePropertyAsStr("value_min"));

        if(fireTVIMEController.nodePropertyExists("value_max"))
            fireTVIME.mScaledRMSMax = Float.parseFloat(fireTVIMEController.getNodePropertyAsStr("value_max"));

        // Sample rate defaults to 60 when the node has no sample_rate property.
        final float sample_rate = (fireTVIMEController.nodePropertyExists("sample_rate")) ?
                Float.parseFloat(fireTVIMEController.getNodePropertyAsStr("sample_rate")) : 60.f;

        fireTVIME.mCoilPlayer.mSampleRate = sample_rate;

        // True means only that the path resolved; it does not depend on which tuning properties
        // were present.
        return true;
    }

    /**
     * Group node children creation.
     * @param scene Scene to create nodes from.
     * @param parent Parent of children to be created.
     * @param context Animation context.
     * @param resources Resource cache.
     * @param nodes The list of all nodes in scene.
     */
    public final void createChildren(Scene scene, GroupNode parent, AnimationContext context, ResourceCache resources, ArrayList<Node> nodes) {
        // The parent's table holds, at vtable offset 20, a vector of ints that index into the
        // scene's flat node vector; each child is found through that indirection.
        Table dataNode = parent.mDataNode;

        // Loop through children
        int childrenOffset = dataNode.__offset(20);
        // An absent child vector gives length 0, so no children are created and the post-inflate
        // loop below does nothing.
        int length = childrenOffset != 0 ? dataNode.__vector_len(childrenOffset) : 0;
        for (int n = 0; n < length; ++n) {

            int indexOffset = dataNode.__offset(20);
            // Element n sits at a 4-byte stride from the vector start; for example, n = 2 reads
            // the int at vector start + 8, and that int selects the child in scene.nodes.
            int nodeIndex = indexOffset != 0 ? dataNode.bb.getInt(n * 4 + dataNode.__vector(indexOffset)) : 0;
            SceneNode childNode = scene.nodes(new SceneNode(), nodeIndex);
            int childOffset = childNode.__offset(20);
            int childnodesLen = childOffset != 0 ? childNode.__vector_len(childOffset) : 0;
            // Content is decoded into the shared static holder sContent, so its type is read
            // before recursing; createLeafNode and deeper calls refill the same object.
            Content content = childNode.content(sContent);

            Node node;

            // A child that has its own children, or that has no content at all, becomes a group.
            // With content, only type 5 is allowed and gives a ListNode; any other content type on
            // such a node throws. For example, a node with three children and no content becomes a
            // GroupNode that is then recursed into.
            if (childnodesLen > 0 || content == null) {

                if (content != null) {
                    switch (content.type()) {
                        case 5:
                            node = new ListNode(childNode, parent, context);
                            break;

                        default:
                            throw new RuntimeException("Unexpected content type on group node!");
                    }
                }
                else {
                    node = new GroupNode(childNode, parent, context);
                }

                // The node is appended before recursing, so the list is in pre-order: every parent
                // precedes its descendants.
                nodes.add(node);

                // The recursion builds the whole subtree, including that subtree's own postInflate
                // pass, before the next sibling is created.
                createChildren(scene, (GroupNode) node, context, resources, nodes);
            }
            else {
                // create leaf node
                node = createLeafNode(childNode, parent, context, resources);

                // A null returned for an unknown content type is appended as is, both here and
                // through addChild below.
                nodes.add(node);
            }

            // Children are added in vector order, so getChild(n) in the next loop refers to the
            // child built from index n.
            parent.addChild(node);
        }

        // Call post inflate now that we have access to all children
        for (int n = 0; n < length; ++n) {
            // This runs only after every sibling is attached; nested groups have already finished
            // their own pass during recursion, so deeper levels complete post-inflation first.
            parent.getChild(n).postInflate();
        }
    }

    /**
     * Leaf node creation.
     * @param sceneNode The DataNode for the node.
     * @param parent Parent of children to be created.
     * @param context Animation context.
     * @param resources Resource cache.
     * @return The created node, or null for an unknown content type.
     */
    public final Node createLeafNode(SceneNode sceneNode, GroupNode parent, AnimationContext context, ResourceCache resources) {
        Node node;

        // Leaf content is decoded into the shared sContent holder; createChildren sends
        // content-less nodes to the group branch, so this throw is reached only by direct callers.
        Content content = sceneNode.content(sContent);
        if (content == null) {
            throw new RuntimeException("Expected node leaf node with content, found none");
        }

        switch (content.type()) {
            case 0: {
                // Check that reference can be attached to
                String refId = content.value();
                // For type 0, the content value is an id looked up among the cache's solid
                // resources.
                Table solidResource = resources.getSolidResource(refId);
                int solidOffset = solidResource.__offset(8);
                // A nonzero byte at vtable offset 8 of the solid resource selects an AttachNode
                // with an AttachmentNodeView, built with the parent visual's Context. A missing or
                // zero field gives an ordinary VisualNode.
                if (solidOffset != 0 && solidResource.bb.get(solidOffset + solidResource.bb_pos) != 0) {
                    AttachNode attachNode = new AttachNode(sceneNode, parent, context);
                    Context viewContext = parent.mVisual.getContext();
                    attachNode.mVisual = new AttachmentNodeView(viewContext, attachNode);
                    node = attachNode;
                }
                else {
                    node = new VisualNode(sceneNode, parent, context, resources);
                }
                break;
            }

            case 1:
                // Type 1 is built the same way as a non-attachable type 0, as a VisualNode that
                // receives the resource cache.
                node = new VisualNode(sceneNode, parent, context, resources);
                break;

            case 4:
                node = new AudioNode(sceneNode, parent, context);
                break;

            case 2:
                node = new TextNode(sceneNode, parent, context);
                break;

            case 3:
                node = new SubSceneNode(sceneNode, parent, context);
                break;

            case 5:
                node = new ListNode(sceneNode, parent, context);
                break;

            // Unrecognized content types produce no node and skip inflation; the caller receives
            // null.
            default:
                node = null;
                break;
        }

        if (node != null) {
            // Inflation runs after construction because it fills fields of the concrete node
            // subclass chosen above.
            inflateNode(node, resources);
        }
        return node;
    }

    /**
     * Inflate a node, load the content for the node: sound, text and sub scenes.
     * @param node Node to inflate.
     * @param resources Resource cache.
     */
    private void inflateNode(Node node, ResourceCache resources) {
        SceneNode sceneNode = node.mDataNode;

        // Content is re-read into Node.sCachedContent, a holder separate from sContent; the switch
        // has no default, so types 1 and 5 fall through without extra work.
        Content content = sceneNode.content(Node.sCachedContent);
        if (content == null) {
            throw new RuntimeException("Expected node with content");
        }

        switch (content.type()) {
            case 0:
                // Nothing to do here...
                break;

            case 4: {
                // Playback state is reset before the clip is resolved, so every audio node starts
                // inactive with zero volume and no stream.
                AudioNode audioNode = (AudioNode)node;
                audioNode.mClipId = 0;
                audioNode.mStreamId = 0;
                audioNode.mLastVolume = 0.0f;
                audioNode.mWasActive = false;

                String name = audioNode.mDataNode.content(Node.sCachedContent).value();
                // m_soundClips caches clip ids by resource name, so each sound is opened from the
                // provider only once per cache.
                Integer clip = resources.m_soundClips.get(name);
                if (clip == null) {
                    RawResource resource = new RawResource();
                    Table collection = resources.m_resourceCollection;
                    // The collection's field at vtable offset 10 is a vector of RawResource
                    // tables; a single RawResource object is repositioned through bb_pos and bb
                    // for each entry during a linear scan by name.
                    int soundsOffset = collection.__offset(10);
                    int soundsLength = soundsOffset != 0 ? collection.__vector_len(soundsOffset) : 0;
                    for (int i = 0; i < soundsLength; ++i) {
                        // __indirect follows the 4-byte offset stored for element i; for example,
                        // i = 1 reads the offset at vector start + 4 and turns it into the table's
                        // absolute position.
                        resource.bb_pos = collection.__indirect(i * 4 + collection.__vector(soundsOffset));
                        resource.bb = collection.bb;
                        int nameOffset = resource.__offset(4);
                        String resName = nameOffset != 0 ? resource.__string(nameOffset + resource.bb_pos) : null;
                        // On a name match, the path at field offset 6 is opened through the
                        // resource provider into the coordinator's SoundPool, and the returned id
                        // is cached under that name. The scan continues afterwards, so a later
                        // entry with the same name is opened again and replaces the cached id.
                        if (resName.equals(name)) {
                            try {
                                int pathOffset = resource.__offset(6);
                                String path = pathOffset != 0 ? resource.__string(pathOffset + resource.bb_pos) : null;
                                int sound = resources.m_resourceProvider.openSoundResource(path, AudioCoordinator.sInstance.getSoundPool());
                                clip = new Integer(sound);
                                resources.m_soundClips.put(resName, clip);
                            } catch (IOException e) {
                                // An IOException is logged, and scanning stops with no clip for
                                // this name.
                                Log.e("Evrotra", "Unable to load sound " + resName);
                                clip = null;
                                break;
                            }
                        }
                    }
                }

                // The cached or newly opened Integer is unboxed into mClipId.
                audioNode.mClipId = clip;

                break;
            }

            case 2: {
                TextNode textNode = (TextNode)node;

                // These defaults apply to every text node; each property read below overrides only
                // its own field, so absent properties keep these values.
                textNode.mMinPointSize = 10.0f;
                textNode.mMaxLines = -1;
                textNode.mMinLines = -1;
                textNode.mMarqueeRepeat = -1;
                textNode.mLeading = -1.0f;
                textNode.mBounds = null;
                textNode.mVAlign = TextNode.VAlign.Top;
                textNode.mHAlign = TextNode.HAlign.Left;
                textNode.mIsEllipsed = false;
                textNode.mIsMarqueed = false;
                textNode.mIsScrollable = false;
                textNode.mHasScrollbar = false;
                textNode.mIsAdjustableSize = false;
                textNode.mIsMidPointSizeAdjustable = false;
                textNode.mHasA11yInterest = false;
                textNode.mIsUpdating = false;

                //////////////////////////////////////////////////////////////////////////////// content

                Content textContent = sceneNode.content(Node.sCachedContent);
                if (textContent == null) {
                    throw new RuntimeException("Expected node with content");
                }

                //////////////////////////////////////////////////////////////////////////////// properties
                textNode.mIsUpdating = true;
                // mIsUpdating is raised first so the appearance notification below is skipped
                // during inflation; the flag is cleared once the view and text are in place.
                // Property lookups return -1 when the node lacks the property.
                int colorIndex = textNode.getNodePropertyIndex("color");

                int pointIndex = textNode.getNodePropertyIndex("point");
                int boundsIndex = textNode.getNodePropertyIndex("bounds");
                int alignIndex = textNode.getNodePropertyIndex("align");

                // Without a font property, the family name Roboto is used.
                String fontName = "Roboto";
                int fontIdx = textNode.getNodePropertyIndex("font");
                if (fontIdx != -1) {
                    fontName = textNode.getNodePropertyAsStr("font");
                }

                // m_fonts caches one Typeface per font name, so a resolved font is only searched
                // for and opened once per cache.
                Typeface typeface = resources.m_fonts.get(fontName);

                if (typeface == null) {
                    FontResource resource = new FontResource();
                    Table collection = resources.m_resourceCollection;
                    int fontsOffset = collection.__offset(8);
                    // The collection's field at vtable offset 8 lists font resources and is
                    // scanned by name like the sounds. An IOException while opening is swallowed
                    // and leaves typeface null, so the built-in fallback below still runs.
                    int fontsLength = fontsOffset != 0 ? collection.__vector_len(fontsOffset) : 0;

                    for (int i = 0; i < fontsLength; ++i) {
                        resource.bb_pos = collection.__indirect(i * 4 + collection.__vector(fontsOffset));
                        resource.bb = collection.bb;
                        int nameOffset = resource.__offset(4);
                        String resName = nameOffset != 0 ? resource.__string(nameOffset + resource.bb_pos) : null;
                        if (resName.equals(fontName)) {
                            typeface = null;
                            try {
                                int pathOffset = resource.__offset(6);
                                String path = pathOffset != 0 ? resource.__string(pathOffset + resource.bb_pos) : null;
                                typeface = resources.m_resourceProvider.openFontResource(fontName, path);
                            } catch (IOException e) {
                            }
                        }
                    }

                    // check for built in Roboto fonts
                    if (typeface == null) {
                        // Only names starting with Roboto fall back to a system typeface; any
                        // other unresolved name stays null and is not cached, so the next text
                        // node using it searches again.
                        if (!fontName.startsWith("Roboto")) {
                            typeface = null;
                        }
                        else {
                            int bold = Typeface.NORMAL;
                            int italic = Typeface.NORMAL;
                            String familyName = fontName;
                            // The text after the last hyphen is lowercased and checked for bold
                            // and italic. For example, Roboto-BoldItalic gives style BOLD | ITALIC
                            // with family Roboto, while Roboto-Light matches neither and keeps the
                            // full name with style NORMAL.
                            int modifierIndex = fontName.lastIndexOf('-');
                            if (modifierIndex != -1) {
                                String modifier = fontName.substring(modifierIndex + 1).toLowerCase();
                                bold = modifier.contains("bold") ? Typeface.BOLD : Typeface.NORMAL;
                                italic = modifier.contains("italic") ? Typeface.ITALIC : Typeface.NORMAL;
                                familyName = (bold != Typeface.NORMAL || italic != Typeface.NORMAL) ? fontName.substring(0, modifierIndex) : fontName;
                            }

                            // Typeface.create takes the family name and the combined style bits
                            // worked out above.
                            typeface = Typeface.create(familyName, bold | italic);
                        }
                    }

                    if (typeface != null) {
                        resources.m_fonts.put(fontName, typeface);
                    }
                }

                textNode.mTypeface = typeface;
                textNode.notifySizingChanged();

                // The point size defaults to 10. When the property exists, its float is read
                // directly at vtable offset 8 of the Property table, and a missing value field
                // gives 0.
                textNode.mPoint = 10;
                if (pointIndex != -1) {
                    Property prop = Node.sCachedProperty;
                    prop = textNode.mDataNode.properties(prop, pointIndex);
                    int valueOffset = prop.__offset(8);
                    textNode.mPoint = valueOffset != 0 ? prop.bb.getFloat(valueOffset + prop.bb_pos) : 0.0f;
                }
                textNode.notifySizingChanged();

                int color = (colorIndex != -1) ? textNode.getNodePropertyAsInt(colorIndex) : 0xFFFFFFFF;
                // The default color is opaque white, and OR-ing with 0xFF000000 always forces full
                // alpha; for example, 0x00336699 becomes 0xFF336699.
                textNode.mColor = color | 0xFF000000;

                // Skipped during inflation because mIsUpdating is still set; this matters because
                // mTextInterface is only assigned after the view is created further down.
                if (!textNode.mIsUpdating) {
                    textNode.mTextInterface.notifyTextAppearanceChanged();
                }

                TextNode.HAlign hAlign = TextNode.HAlign.Left;
                // The match is case-insensitive, and an unrecognized value keeps Left.
                if (alignIndex != -1) {
                    String sAlign = textNode.getNodePropertyAsStr(alignIndex);

                    if (sAlign.equalsIgnoreCase("left")) {
                        hAlign = TextNode.HAlign.Left;
                    } else if (sAlign.equalsIgnoreCase("center")) {
                        hAlign = TextNode.HAlign.Center;
                    } else if (sAlign.equalsIgnoreCase("right")) {
                        hAlign = TextNode.HAlign.Right;
                    }
                }

                textNode.mHAlign = hAlign;
                textNode.notifySizingChanged();

                if (boundsIndex != -1) {

                    String sBounds = textNode.getNodePropertyAsStr(boundsIndex);
                    // Bounds are four fields, left top width height, separated by single spaces.
                    // Left and top are truncated and width and height rounded up, so "10.7 5 100.2
                    // 20" gives Rect(10, 5, 111, 25). Fewer than four fields throws.
                    String[] sBoundsFields = sBounds.split(" ");
                    int l = (int) Float.parseFloat(sBoundsFields[0]);
                    int t = (int) Float.parseFloat(sBoundsFields[1]);
                    int w = (int) Math.ceil(Float.parseFloat(sBoundsFields[2]));
                    int h = (int) Math.ceil(Float.parseFloat(sBoundsFields[3]));

                    Rect rect = new Rect(l, t, l + w, t + h);

                    // Bounds cannot be added to a node that already has a visual without bounds;
                    // during first inflation mVisual is still null, so this check passes.
                    if (textNode.mVisual != null && textNode.mBounds == null) {
                        throw new RuntimeException("TextNode only supports updating bounds on an existing paragraph text");
                    }

                    textNode.mBounds = rect;
                    textNode.notifySizingChanged();

                    // These layout properties are read only for bounded (paragraph) text;
                    // unbounded text ignores them.
                    int valignIndex = textNode.getNodePropertyIndex("valign");
                    int ellipseIndex = textNode.getNodePropertyIndex("ellipse");
                    int scrollbarIndex = textNode.getNodePropertyIndex("scrollbar");
                    int scrollableIndex = textNode.getNodePropertyIndex("scrollable");
                    int marqueeIndex = textNode.getNodePropertyIndex("marquee");
                    int leadingIndex = textNode.getNodePropertyIndex("leading");

                    int adjustableIndex = textNode.getNodePropertyIndex("adjustable");
                    int midPointAdjustableIndex = textNode.getNodePropertyIndex("midsizeadjustable");
                    int minPointIndex = textNode.getNodePropertyIndex("minpoint");
                    int maxLinesIndex = textNode.getNodePropertyIndex("maxlines");
                    int minLinesIndex = textNode.getNodePropertyIndex("minlines");

                    TextNode.VAlign vAlign = TextNode.VAlign.Top;
                    if (valignIndex != -1) {
                        String sAlign = textNode.getNodePropertyAsStr(valignIndex);

                        if (sAlign.equalsIgnoreCase("top")) {
                            vAlign = TextNode.VAlign.Top;
                        } else if (sAlign.equalsIgnoreCase("center")) {
                            vAlign = TextNode.VAlign.Center;
                        } else if (sAlign.equalsIgnoreCase("bottom")) {
                            vAlign = TextNode.VAlign.Bottom;
                        }
                    }

                    textNode.mVAlign = vAlign;

                    if (ellipseIndex != -1) {
                        String sEllipse = textNode.getNodePropertyAsStr(ellipseIndex);

                        // Only the exact, case-sensitive value end turns on ellipsizing.
                        if (sEllipse.equals("end")) {
                            textNode.mIsEllipsed = true;
                            textNode.notifySizingChanged();
                        }
                    }

                    if (scrollableIndex != -1) {
                        String sScrollable = textNode.getNodePropertyAsStr(scrollableIndex);

                        // Any value other than false (case-insensitive), including an empty
                        // string, turns scrolling on; the scrollbar property below follows the
                        // same rule.
                        if (!sScrollable.equalsIgnoreCase("false")) {
                            textNode.mIsScrollable = true;
                            textNode.notifySizingChanged();
                        }
                    }

                    if (scrollbarIndex != -1) {
                        String sScrollbar = textNode.getNodePropertyAsStr(scrollbarIndex);
                        if (!sScrollbar.equalsIgnoreCase("false")) {
                            textNode.mHasScrollbar = true;
                            textNode.notifySizingChanged();
                        }
                    }

                    int repeatCount = -1;
                    if (marqueeIndex != -1) {
                        String sMarquee = textNode.getNodePropertyAsStr(marqueeIndex);

                        // An empty marquee value gives -1 and any other value is parsed as an int.
                        // Every nonzero result enables the marquee, so "3" repeats three times,
                        // empty gives -1 with the marquee on, and "0" leaves it off.
                        repeatCount = (!TextUtils.isEmpty(sMarquee) ? Integer.parseInt(sMarquee) : -1);
                        if (repeatCount != 0) {
                            textNode.mIsMarqueed = true;
                            textNode.notifySizingChanged();
                        }
                    }
                    textNode.mMarqueeRepeat = repeatCount;
                    textNode.notifySizingChanged();

                    float leading = -1;
                    if(leadingIndex != -1){
                        final String nodeVal = textNode.getNodePropertyAsStr(leadingIndex);

                        // A numeric leading is turned into extra spacing by subtracting the point
                        // size, with a floor of 0. For example, leading 24 at point 18 gives 6,
                        // and leading 12 at point 18 gives 0; auto or an absent property keeps -1.
                        if(!nodeVal.equalsIgnoreCase("auto")){ // valid leading definition
                            leading = Math.max(0, Float.parseFloat(nodeVal) - textNode.mPoint); // subtract the point size
                        }
                    }
                    textNode.mLeading = leading;
                    textNode.notifySizingChanged();

                    if (adjustableIndex != -1) {
                        String sAdjustable = textNode.getNodePropertyAsStr(adjustableIndex);

                        if (!sAdjustable.equalsIgnoreCase("false")) {
                            textNode.mIsAdjustableSize = true;
                            textNode.notifySizingChanged();

                            // without a minimum point size the node's point size is used
                            float minPointSize = textNode.mPoint;
                            if(minPointIndex != -1){
                                String minPoint = textNode.getNodePropertyAsStr(minPointIndex);
                                if(!TextUtils.isEmpty(minPoint)) {
                                    minPointSize = Float.parseFloat(minPoint);
                                }
                            }
                            textNode.mMinPointSize = minPointSize;
                            textNode.notifySizingChanged();

                            // Mid-size adjustment and max lines are read only when adjustable
                            // sizing is enabled; otherwise they keep their defaults.
                            if(midPointAdjustableIndex != -1) {
                                if (!textNode.getNodePropertyAsStr(midPointAdjustableIndex)
                                        .equalsIgnoreCase("false")) {
                                    textNode.mIsMidPointSizeAdjustable = true;
                                }
                            }

                            if(maxLinesIndex != -1){
                                String maxLines = textNode.getNodePropertyAsStr(maxLinesIndex);
                                if(!TextUtils.isEmpty(maxLines)){
                                    textNode.mMaxLines = Integer.parseInt(maxLines);
                                }
                            }
                            textNode.notifySizingChanged();
                        }
                    }

                    // Min lines are read whenever bounds exist, independent of the adjustable
                    // setting.
                    if(minLinesIndex != -1){
                        String minLines = textNode.getNodePropertyAsStr(minLinesIndex);
                        if(!TextUtils.isEmpty(minLines)){
                            textNode.mMinLines = Integer.parseInt(minLines);
                        }
                    }
                    textNode.notifySizingChanged();
                }

                int accessibilityDescIndex = textNode.getNodePropertyIndex("accessibility_desc");
                if (accessibilityDescIndex != -1) {
                    String accessibilityDesc = textNode.getNodePropertyAsStr(accessibilityDescIndex);
                    // A non-empty description marks the node as having accessibility interest; an
                    // absent property leaves it false.
                    boolean emptyDesc = accessibilityDesc.length() == 0;
                    textNode.mHasA11yInterest = !emptyDesc;
                }

                //////////////////////////////////////////////////////////////////////////////// visual
                Context context = textNode.mParent.mVisual.getContext();

                // Bounded text gets a paragraph view with a wrapped content view; unbounded text
                // gets a single TextNodeView. Both use the parent visual's Context, so the parent
                // visual must already exist.
                if (textNode.mBounds != null) {
                    // create a new textnodeparagraph view
                    TextNodeParagraphView view = new TextNodeParagraphView(context);

                    view.mParagraphType = TextNodeParagraphView.PARAGRAPH_TYPE.DEFAULT;
                    view.mNode = textNode;

                    AdjustableSizeTransparentTextView contentView = new AdjustableSizeTransparentTextView(context, textNode.mBounds);
                    View paragraphContent = contentView;
                    view.mContent = contentView;
                    // Bottom padding equals the font descent rounded up so that descenders are not
                    // clipped; centered text shifts by half of it. For example, a descent of 4.2
                    // gives padding 5 and an offset of 2 under integer division.
                    int padding = (int) Math.ceil(contentView.getPaint().getFontMetrics().descent);
                    contentView.setPaddingRelative(0, 0, 0, padding);

                    int verticalAlign = Gravity.NO_GRAVITY;
                    // Scrollable text always uses top gravity, whatever its valign.
                    if(!textNode.mIsScrollable) {
                        switch (textNode.mVAlign) {
                            case Top:
                                verticalAlign = Gravity.TOP;
                                break;
                            case Center:
                                view.mDescenderOffset = padding/2;
                                verticalAlign = Gravity.CENTER_VERTICAL;
                                break;
                            case Bottom:
                                verticalAlign = Gravity.BOTTOM;
                                break;
                        }
                    }
                    else { // textNode is scrollable, do not center it
                        verticalAlign = Gravity.TOP;
                    }

                    contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, verticalAlign));

                    // Paragraph type precedence: scrollable, then marqueed, then adjustable (the
                    // ellipsed variant when ellipsed or not top-aligned), then ellipsed under the
                    // same condition, otherwise DEFAULT. For example, bounded text with valign
                    // center and no other flags becomes ELLIPSED.
                    if (textNode.mIsScrollable) view.mParagraphType = TextNodeParagraphView.PARAGRAPH_TYPE.SCROLLABLE;
                    else if (textNode.mIsMarqueed) view.mParagraphType = TextNodeParagraphView.PARAGRAPH_TYPE.MARQUEED;
                    else {
                        if (textNode.mIsAdjustableSize) {
                            if(textNode.mIsEllipsed || textNode.mVAlign != TextNode.VAlign.Top)
                                view.mParagraphType = TextNodeParagraphView.PARAGRAPH_TYPE.ADJUSTABLE_ELLIPSED;
                            else
                                view.mParagraphType = TextNodeParagraphView.PARAGRAPH_TYPE.ADJUSTABLE;
                        }
                        else if (textNode.mIsEllipsed || textNode.mVAlign != TextNode.VAlign.Top)
                            view.mParagraphType = TextNodeParagraphView.PARAGRAPH_TYPE.ELLIPSED;
                    }
                    view.applyTextProperties();
                    // The branches are keyed by the enum's ordinal positions, so they follow the
                    // declaration order of PARAGRAPH_TYPE; reordering that enum changes which
                    // setup runs.
                    switch (view.mParagraphType.ordinal()) {
                        case 1:
                            contentView.setEllipsize(null);
                            break;
                        case 2:
                            contentView.setIsAdjustable(textNode.mIsAdjustableSize);
                            contentView.setIsMidSizeAdjustable(textNode.mIsMidPointSizeAdjustable);
                            break;
                        case 3:
                            contentView.setIsAdjustable(textNode.mIsAdjustableSize);
                            contentView.setIsMidSizeAdjustable(textNode.mIsMidPointSizeAdjustable);
                            contentView.setEllipsize(TextUtils.TruncateAt.END);
                            break;
                        case 4:
                            contentView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            contentView.setMarqueeRepeatLimit(textNode.mMarqueeRepeat);
                            contentView.setSingleLine();
                            break;
                        case 5: {
                            // the content is wrapped in a scroll view
                            TextNodeParagraphView.TransparentScrollView scrollView = new TextNodeParagraphView.TransparentScrollView(context);
                            view.mScrollView = scrollView;
                            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                            // The fade length comes from the fade property and defaults to 50 when
                            // the property is null or fails to parse. A positive length enables a
                            // vertical fading edge backed by a hardware layer; 0 or a negative
                            // value leaves fading off.
                            int fadelength = 50;
                            try {
                                String fadelengthstr = textNode.getNodePropertyAsStr("fade");
                                fadelength = fadelengthstr != null ? Integer.parseInt(fadelengthstr) : 50;
                            } catch (Exception ex) {}

                            if (fadelength > 0) {
                                scrollView.setVerticalFadingEdgeEnabled(true);
                                scrollView.setFadingEdgeLength(fadelength);
                                scrollView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }

                            // Scrollbars are hidden in both directions unless the scrollbar
                            // property turned them on.
                            if (!textNode.mHasScrollbar) {
                                scrollView.setVerticalScrollBarEnabled(false);
                                scrollView.setHorizontalScrollBarEnabled(false);
                            }
                            // For this type the scroll view wraps the content view and becomes the
                            // child added to the paragraph.
                            scrollView.addView(contentView);
                            paragraphContent = scrollView;
                            break;
                        }
                        default:
                            break;
                    }
                    // The paragraph receives either the bare content view or its scroll wrapper,
                    // depending on the branch taken above.
                    view.addView(paragraphContent);
                    textNode.mVisual = view;
                } else {
                    TextNodeView view = new TextNodeView(context);
                    // The simple view starts with dirty flags set, zero text width, no layout and
                    // a fresh anti-aliased paint.
                    view.mTextParamsDirty = true;
                    view.mTextSizeDirty = true;
                    view.mTextWidth = 0;
                    view.mLayout = null;
                    view.mPaint = new TextPaint();
                    view.mFontMetrics = new Paint.FontMetrics();
                    view.mNode = textNode;

                    view.mPaint.setAntiAlias(true);
                    textNode.mVisual = view;
                }

                // Both branches create views that are used through ITextView via this cast; the
                // earlier appearance notification depends on this assignment.
                textNode.mTextInterface = (ITextView) textNode.mVisual;

                //////////////////////////////////////////////////////////////////////////////// finalize

                String text = null;
                // The locale index comes from the content field at vtable offset 8 and defaults to
                // 0.
                int locIdx = 0;

                int localeOffset = textContent.__offset(8);
                if (localeOffset != 0) locIdx = textContent.bb.getInt(localeOffset + textContent.bb_pos);

                Table collection = resources.m_resourceCollection;
                int locsOffset = collection.__offset(12);
                // Localized text is used only when the collection's localization vector (field
                // offset 12) is non-empty and the index is within the localized resources vector;
                // otherwise text stays null.
                if (locsOffset != 0 && collection.__vector_len(locsOffset) != 0) {
                    Table localizedResources = resources.getLocalizedResources();
                    int resourcesOffset = localizedResources.__offset(12);

                    if (locIdx < (resourcesOffset != 0 ? localizedResources.__vector_len(resourcesOffset) : 0)) {
                        Table resource = ResourceCache.sCachedLocResource;
                        resource.bb_pos = localizedResources.__indirect(locIdx * 4 + localizedResources.__vector(resourcesOffset));
                        resource.bb = localizedResources.bb;

                        int textOffset = resource.__offset(6);
                        // The UTF-8 bytes at field offset 6 are copied by briefly moving the
                        // shared buffer's position to slice from it, then restoring the position
                        // so that other readers of the same buffer are unaffected. The limit
                        // bounds the slice to the vector's length.
                        if (textOffset != 0 && resource.__vector_len(textOffset) != 0) {
                            byte[] localizedText = new byte[resource.__vector_len(textOffset)];

                            int position = resource.bb.position();
                            ((Buffer) resource.bb).position(resource.__vector(textOffset));
                            ByteBuffer localizedTextBuffer = resource.bb.slice();
                            ((Buffer) resource.bb).position(position);
                            ((Buffer) localizedTextBuffer).limit(resource.__vector_len(textOffset));

                            localizedTextBuffer.get(localizedText);

                            text = new String(localizedText, StandardCharsets.UTF_8);
                        }
                    }
                }

                // When no localized text was found, the plain content value is used instead.
                if (text != null) {
                    textNode.setText(text);
                } else {
                    textNode.setText(textContent.value());
                }

                // The updating flag is cleared before a single sizing notification that covers all
                // property changes made during inflation.
                textNode.mIsUpdating = false;
                textNode.mTextInterface.notifyTextSizingChanged();

                break;
            }
            case 3:
                // Sub scenes inflate through the assembler's loader and the shared m_subScenes
                // map.
                SubSceneNode subView = (SubSceneNode) node;
                subView.inflate(this.m_loader, m_subScenes);
                break;
        }
    }

    /**
     * Create all nodes for the given scene.
     * @param scene Scene for which to create nodes.
     * @param view SceneView that the nodes are associated with.
     * @param resources Resource cache.
     * @return List of nodes in the scene.
     */
    public final ArrayList<Node> createNodes(Scene scene, SceneView view, ResourceCache resources) {
        // A fresh AnimationContext per scene is shared by every node created for it.
        AnimationContext context = new AnimationContext();

        context.mFrames = new QueuedFrames();

        int nodesOffset = scene.__offset(12);
        // The node vector (field offset 12) only sizes the list's capacity; the effects vector
        // (field offset 14) fixes the length of the effects array.
        ArrayList<Node> nodes = new ArrayList<>(nodesOffset != 0 ? scene.__vector_len(nodesOffset) : 0);
        int effectsOffset = scene.__offset(14);
        context.mEffects = new Effect[effectsOffset != 0 ? scene.__vector_len(effectsOffset) : 0];

        for (int i = 0; i < context.mEffects.length; ++i) {
            Effect effect;
            // Each effect table is read through one shared static holder. Names matching the two
            // singleton effects reuse those instances, and any other name gets a new
            // CustomParameterEffect.
            Table effectName = AnimationContext.sCachedEffect;
            effectName.bb_pos = scene.__indirect(i * 4 + scene.__vector(effectsOffset));
            effectName.bb = scene.bb;
            int idOffset = effectName.__offset(4);
            String name = idOffset != 0 ? effectName.__string(idOffset + effectName.bb_pos) : null;
            if (name.equals(CachedLayer.Instance.m_nameId.m_name)) {
                effect = CachedLayer.Instance;
            }
            else if (name.equals(ToggleVisibility.Instance.m_nameId.m_name)) {
                effect = ToggleVisibility.Instance;
            }
            else {
                effect = new CustomParameterEffect(name);
                new NamedId("value");
                new NamedId("value");
                new NamedId("value");
                new NamedId("value");
            }
            context.mEffects[i] = effect;
        }

        // Inflate the scene graph
        SceneNode sceneNode = new SceneNode();
        // Scene node 0 is always taken as the root and wrapped in a RootNode bound to the view.
        sceneNode = scene.nodes(sceneNode, 0);

        Node node = new RootNode(sceneNode, context, view);
        nodes.add(node);

        // Children are built and post-inflated first; the root's own postInflate follows, once the
        // whole tree exists.
        createChildren(scene, (GroupNode)node, context, resources, nodes);

        // Call post inflate now that the full tree is created
        node.postInflate();

        // Prepare animations: 2 selects the initial values, 1 the animated ones
        context.mAnimData = scene.animations();
        context.mInitialValues = new ComputedKeyset(context.mAnimData, 2);
        context.mAnimatedValues = new ComputedKeyset(context.mAnimData, 1);
        context.mInitialNodeSets = context.calculateNodeSet(2, nodes);
        context.mAnimatedNodeSets = context.calculateNodeSet(1, nodes);

        // Initialize non-animated nodes
        Property animSet = null;
        // Each initial-data anim set first has its time-0 keyframe written into the computed-key
        // array at that set's offset; the node sets are applied only after all of these writes.
        AnimationData animData = context.mAnimData;
        ComputedKeyset keyset = context.mInitialValues;

        int animsOffset = animData.__offset(8);
        for (int i = 0, e = animsOffset != 0 ? animData.__vector_len(animsOffset) : 0; i < e; ++i) {
            animSet = animData.initialData(AnimationEvaluator.sCachedAnimSet,i);

            AnimationEvaluator.WriteKeyframe(animSet,0,0,0.0f,1.0f,keyset.mComputedKeys,keyset.mAnimSetOffsets[i]);
        }

        // Node set i is paired with initial-data entry i and with offset i in the keyset, so these
        // arrays are treated as parallel.
        for (int i = 0; i < context.mInitialNodeSets.length;++i) {
            keyset = context.mInitialValues;
            AnimationNodeSet nodeSet = context.mInitialNodeSets[i];
            animSet = AnimationContext.sCachedAnimSet;
            animSet = context.mAnimData.initialData(animSet,i);
            applyAnimations(keyset,nodeSet,animSet,i);
        }

        // The returned list is in pre-order with the root first.
        return nodes;
    }

    /**
     * Apply all initial animation values to scene.
     */
    private void applyAnimations(ComputedKeyset keyset, AnimationNodeSet nodeSet, Property animData, int animSetIndex) {
        // Values for node i start at base + i * stride in the shared float array; for example,
        // base 40 and stride 3 put node 2 at index 46.
        ArrayList<Node> nodes = nodeSet.mNodes;
        int count = nodes.size();
        int stride = animData.stride();
        int base = keyset.mAnimSetOffsets[animSetIndex];
        int type = animData.type();
        int dataType = 0;

        int dataTypeOffset = animData.__offset(6);
        // dataType comes from field offset 6 and defaults to 0 when absent; it is passed along
        // with type to the node.
        if (dataTypeOffset != 0) dataType = animData.bb.getInt(dataTypeOffset + animData.bb_pos);

        for (int i = 0; i < count; ++i) {
            Node node = nodes.get(i);
            int index = base + i * stride;

            float[] kf = keyset.mComputedKeys;
            if (type == 1) {
                // values of this type are read but not applied to the node
                float x = kf[index];
                float y = kf[index + 1];
            }
            else {
                // Every other type is handed to the node together with the array and its start
                // index.
                node.applyAnimatedValue(type, dataType, kf, index);
            }
        }
    }

    /**
     * Inflate the scene
     * @param scene Scene to inflate.
     * @param source Version of scene to inflate.
     * @param rootView SceneView that receives the scene.
     */
    public final void inflateScene(Scene scene, String source, SceneView rootView) {
        // The source name is stored first because the cache lookup below compares against it.
        m_sourceName = source;

        // Remove any previous scene
        for (AttachedView attached : m_attachedViews) {
            // Attached views are detached from any parent they had in the previous scene before
            // that scene is replaced.
            ViewGroup parent = (ViewGroup)attached.view.getParent();
            if (parent != null)
                parent.removeView(attached.view);
        }

        DataProviderBase prevDataSource = rootView.getDataSource();
        if (prevDataSource != null) {
            // Bindings whose receiver is this root view are removed, and i-- re-checks the element
            // that shifts into the freed slot. For example, [A(root), B(root), C] removes A, then
            // B, and keeps C.
            for (int i = 0; i < prevDataSource.m_bindings.size(); ++i) {
                DataProviderBase.BoundLayer bind = prevDataSource.m_bindings.get(i);
                if (bind.Reciever == rootView) {
                    prevDataSource.m_bindings.remove(i);
                    i--;
                }
            }
        }

        // The scene is set on the view before nodes are created for it.
        rootView.setScene(scene);

        ResourceCache res = null;
        // The first source whose name equals m_sourceName supplies the cache; if none matches, res
        // stays null and is passed on as is.
        for (SceneLoader.SceneSource testSrc : m_loader.m_sources) {
            if (testSrc.mSource.equals(m_sourceName)) {
                res = testSrc.mCache;
                break;
            }
        }
        ArrayList<Node> nodes = createNodes(scene, rootView, res);
        rootView.setNodes(nodes);

        for (AttachedView attached : m_attachedViews) {
            View view = attached.view;
            Node layer = rootView.findLayer(attached.path);
            // Only AttachNode layers accept views; the target container is emptied first, so it
            // ends up holding only this view.
            AttachNode node = (layer instanceof AttachNode) ? (AttachNode) layer : null;
            if (node == null) {
                continue;
            }

            ViewGroup parent = (ViewGroup)view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }

            node.mVisual.removeAllViews();
            node.mVisual.addView(view);
        }

        for (AttachedText text : m_attachedText) {
            rootView.findLayer(null);
            // attached text is not supported
            throw new NullPointerException();
        }

        for (AttachedController attachedController : m_attachedControllers) {
            // Controllers are re-linked to the new nodes by path, in registration order.
            internalAttachController(attachedController.controller, attachedController.path, rootView);
        }

        // The data source that was bound before, whose bindings to this view were removed above,
        // is bound again on the new root node.
        if(prevDataSource != null){
            rootView.getRootNode().bindDataSource(prevDataSource);
        }
    }

    /**
     * A single holder shared by every instance and call; each content() read into it overwrites
     * the previous result.
     */
    public static final Content sContent = new Content();
}
