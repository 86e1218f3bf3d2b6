/*
 * Collects resource usage reported through callbacks: the size of each cached layer, each distinct
 * font name and size pair, and the first drawable reported for each image name. getImageTotal then
 * adds up the bitmap memory of the collected images.
 */
package com.amazon.evrotra.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.amazon.tv.input.RemoteActionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class ResourceAggregator extends RemoteActionHandler
{
    public final HashMap<String, Drawable> mImages    = new HashMap<>();
    public final ArrayList<CachedLayer>    mLayers    = new ArrayList<>();
    public final HashSet<String>           mFonts     = new HashSet<>();

    public final void onCachedLayer(String name, int width, int height, int imageSize)
    {
        // Each call adds an entry, so a layer reported twice is counted twice.
        mLayers.add(new CachedLayer(imageSize));
    }

    public final void onFont(String name, float size)
    {
        // The key joins the name and the size, so "Sans" at 12.0f becomes "Sans12.0", and the same
        // font at a different size is a separate entry.
        String nameWithSize = name + Float.toString(size);
        if (!mFonts.contains(nameWithSize))
            mFonts.add(nameWithSize);
    }

    public final void onImage(String name, Drawable image)
    {
        // The first drawable registered under a name is kept, and later ones with that name are
        // ignored.
        if (!mImages.containsKey(name))
            mImages.put(name, image);
    }

    public final int getImageTotal()
    {
        int total = 0;
        for (Drawable drawable : mImages.values()) {
            // Only bitmap drawables add to the total, which is the bitmap's allocation size in
            // bytes; other drawable types add nothing.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) drawable;
                total += (bmp.getBitmap().getAllocationByteCount());
            }
        }
        return total;
    }

    public static final class CachedLayer
    {
        public final int Size;

        public CachedLayer(int size)
        {
            Size = size;
        }
    }
}
