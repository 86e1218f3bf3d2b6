/*
 * Loads scene fonts, images and sounds from files beside the scene file. The constructor keeps the
 * scene file's parent directory, and each resource name is resolved against it. Missing sounds
 * surface as IOException, while fonts and images report failure through the platform loaders and
 * file streams.
 */
package com.amazon.evrotra.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;

import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.tv.util.FrameTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Resource provider that loads resources from the folder holding the scene file.
 *
 * @see APKResourceProvider
 */
public final class FileResourceProvider implements ResourceCache.ResourceProvider
{
    public final File mRoot;

    public FileResourceProvider(Context context, File path)
    {
        new WeakReference<Context>(context);
        mRoot = path.getParentFile();
    }

    /**
     * Joins the root and the name with the platform separator; with a scene at
     * /data/x/overlay/scenes.fb, name "img/a.png" gives /data/x/overlay/img/a.png.
     */
    public final File getResource(String path)
    {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.mRoot.getPath());
        stringBuilder.append(File.separator);
        stringBuilder.append(path);
        return new File(stringBuilder.toString());
    }

    @Override
    public final Typeface openFontResource(String fontFamily, String filename) throws IOException
    {
        return Typeface.createFromFile(getResource(filename));
    }

    @Override
    public final BitmapDrawable openImageResource(String name, FrameTime time) throws IOException
    {
        FileInputStream stream = null;
        try
        {
            Bitmap bitmap;
            stream = new FileInputStream(getResource(name));
            name.toLowerCase().endsWith(".png");

            bitmap = BitmapFactory.decodeStream(stream);
            return new BitmapDrawable(bitmap);
        }
        finally
        {
            // An error while closing is ignored so it cannot replace the decoded result or an
            // exception already in flight.
            try
            {
                if (stream != null)
                    stream.close();
            } catch (IOException e)
            {
            }
        }
    }

    @Override
    public final int openSoundResource(String name, SoundPool pool) throws IOException
    {
        // SoundPool reads the file by its path; an id of 0 means the load failed and becomes an
        // IOException.
        int id = pool.load(getResource(name).getPath(), 1);
        if (id == 0)
        {
            throw new IOException("Unable to load sound " + name);
        }
        return id;
    }
}
