/*
 * Draws one image resource, chosen by mResourceName and stretched to the view's bounds. When the
 * view holds no handle, or a canceled one, drawing asks the shared ImageCache for that name. On a
 * miss or a canceled entry, it scans the FlatBuffers resource collection for an entry with the
 * same name, loads the image from that entry's path through the resource provider, and stores the
 * handle in the cache. A handle that is not ready makes the view invalidate itself and try again
 * on a later frame. The image is released to ResourceCache on detach, or instead at finalization
 * while sFinalizeResources is set.
 */
package com.amazon.evrotra.view.node;

import Evrotra.Data.ImageResource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewDebug;

import com.amazon.evrotra.GlobalConfiguration;
import com.amazon.evrotra.resource.ImageCache;
import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.evrotra.scene.ViewNode;
import com.amazon.evrotra.scene.VisualNode;
import com.google.flatbuffers.Table;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class FootageNodeView extends LeafNodeView
{
    public VisualNode mNode;

    /**
     * Static, so it changes when every instance releases its image.
     */
    public static boolean sFinalizeResources = false;
    public static void setReleaseResourcesOnFinalize(boolean release)
    {
        sFinalizeResources = release;
    }

    public Drawable getFootage()
    {
        // Returns null until the handle is ready.
        return mFootage != null && mFootage.isReady() ? mFootage.mDrawable : null;
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private int getFootageWidth()
    {
        return mFootage != null && mFootage.isReady() ? mFootage.mDrawable.getIntrinsicWidth() : 0;
    }

    @ViewDebug.ExportedProperty(category = "evrotra")
    private int getFootageHeight()
    {
        return mFootage != null && mFootage.isReady() ? mFootage.mDrawable.getIntrinsicHeight() : 0;
    }

    public String mResourceName;
    public ResourceCache mResourceCache;
    public ResourceCache.DrawableHandle mFootage;

    public FootageNodeView(Context context)
    {
        super(context);
    }

    @Override
    public ViewNode getNode()
    {
        return mNode;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // No usable image yet: take it from the cache, or load it from the resource collection
        if (mFootage == null || mFootage.mState == ResourceCache.DrawableHandle.State.Canceled) {
            ResourceCache cl = mResourceCache;
            ImageCache cache = cl.m_images;
            String mapKey = mResourceName;
            ResourceCache.DrawableHandle image = cache.acquire(mapKey);
            if (image == null || image.mState == ResourceCache.DrawableHandle.State.Canceled) {
                Table tableObj = cl.m_resourceCollection;
                // Field slot 6 of the collection table is a vector of resource tables; an offset
                // of 0 means the field is absent and the vector is treated as empty.
                int offset = tableObj.__offset(6);
                ImageResource resource;
                // One ImageResource is reused as a cursor for every element, and it is created
                // only when the vector is non-empty, so the loop body never runs with a null
                // cursor.
                if ((offset != 0 ? tableObj.__vector_len(offset) : 0) > 0)
                    resource = new ImageResource();
                else
                    resource = null;
                int index = 0;
                while (true) {
                    tableObj = cl.m_resourceCollection;
                    offset = tableObj.__offset(6);
                    // The table and the offset are read again from m_resourceCollection on every
                    // pass.
                    if (index >= (offset != 0 ? tableObj.__vector_len(offset) : 0)) {
                        break;
                    }

                    tableObj = cl.m_resourceCollection;
                    offset = tableObj.__offset(6);
                    if (offset != 0) {
                        // Each vector element is a 4-byte offset that __indirect follows to the
                        // element's table; index 2 reads the offset at the vector start plus 8.
                        int position = tableObj.__indirect(index * 4 + tableObj.__vector(offset));
                        ByteBuffer byteBuffer = tableObj.bb;
                        resource.bb_pos = position;
                        resource.bb = byteBuffer;
                    }

                    offset = resource.__offset(4);
                    // Slot 4 of an entry holds its name and slot 6 holds its path.
                    String name = offset != 0 ? resource.__string(offset + resource.bb_pos) : null;
                    if (name.equals(mapKey)) {
                        offset = resource.__offset(6);
                        String str = (offset != 0 ? resource.__string(offset + resource.bb_pos) : null)
                                .replace("apk:", "").replace("sdcard:", "");
                        // A canceled handle taken from the cache is reused rather than replaced.
                        if (image == null)
                            image = new ResourceCache.DrawableHandle();
                        BitmapDrawable resImage = null;
                        try {
                            resImage = cl.m_resourceProvider.openImageResource(str,
                                    GlobalConfiguration.Instance.mImageLoader);
                        } catch (IOException e) {
                        }
                        // An IOException leaves resImage null, which leads to the canceled branch.
                        if (resImage != null) {
                            image.mDrawable = resImage;
                            image.mState = ResourceCache.DrawableHandle.State.Ready;
                        } else {
                            Log.e("Evrotra_ResourceCache", "Unable to load image resource " + mapKey);
                            // A failed load is cached as Canceled, so the next draw sees it as
                            // canceled and scans again.
                            image.mState = ResourceCache.DrawableHandle.State.Canceled;
                            image.mTask = null;
                        }
                        cache.put(mapKey, image);
                        // The first entry whose name matches ends the scan. When no entry matches,
                        // nothing is cached and the search repeats on the next draw.
                        break;
                    }
                    index++;
                }
            }
            mFootage = image;
        }

        if (mFootage == null)
            return;
        // The drawable's bounds are reset on every draw to the full view size. A handle that is
        // not ready triggers invalidate so drawing is retried.
        if (mFootage.isReady()) {
            mFootage.mDrawable.setBounds(0, 0, getWidth(), getHeight());
            mFootage.mDrawable.draw(canvas);
        } else
            invalidate();
    }

    @Override
    public final void onBlendModeChanged(ViewNode.BlendMode blendMode)
    {
        // The default mode uses no layer; any other mode draws into a hardware layer whose paint
        // carries the Porter-Duff mode, or a plain paint when no mode is mapped.
        if (blendMode == ViewNode.BlendMode.Default)
            setLayerType(View.LAYER_TYPE_NONE, null);
        else {
            PorterDuff.Mode porterMode = ViewUtil.blendModeToPorterDuff(blendMode);

            Paint p = new Paint();
            if (porterMode != null)
                p.setXfermode(new PorterDuffXfermode(porterMode));
            setLayerType(View.LAYER_TYPE_HARDWARE, p);
        }
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (mFootage != null) {
            // Releases only when finalize-release is off and the handle was not canceled. mFootage
            // is cleared in either case, so the next draw acquires the image again.
            if (!sFinalizeResources && mFootage.mState != ResourceCache.DrawableHandle.State.Canceled)
                mResourceCache.releaseImageResource(mResourceName);
            mFootage = null;
        }
    }

    @Override
    public final void finalize() throws Throwable
    {
        super.finalize();

        // Releases only when the flag is on and a handle is still held; detaching clears mFootage
        // either way.
        if (sFinalizeResources && mFootage != null) {
            mResourceCache.releaseImageResource(mResourceName);
            mFootage = null;
        }
    }
}
