/*
 * Fetches scene resources from a content provider whose authority is m_domain, through the client
 * in m_contentProvider. Both, and m_context for fonts, must be set before use. Every resource name
 * becomes a content URI, and a RemoteException from the provider is rethrown as IOException so
 * callers see one failure type. Fonts are first copied into the app's cache folder and loaded from
 * there. Images are decoded from the provider's stream, and sounds are handed to the SoundPool by
 * descriptor.
 */
package com.amazon.evrotra.loader;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.RemoteException;

import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.tv.util.FrameTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class RemoteResourceProvider implements ResourceCache.ResourceProvider {

    public ContentProviderClient m_contentProvider;
    public Context               m_context;
    public String                m_domain;

    public final Uri buildUri(String filename)
    {
        return Uri.parse("content://" + m_domain + "/" + filename);
    }

    /**
     * Example: family "Sans" and filename "fonts/a.ttf" are cached as <cacheDir>/Sans_fonts_a.ttf.
     * Replacing the slash keeps the copy directly in the cache folder instead of a subfolder.
     */
    @Override
    public final Typeface openFontResource(String family, String filename)
            throws IOException
    {
        // Check if we already copied the font to the cache
        final File cachedFont = new File(
                 m_context.getCacheDir() +
                 File.separator +
                 family + "_" + filename.replace('/', '_'));
        // The cache file is named by family and filename, so each file of a family has its own
        // entry; an existing copy is never refreshed.
        if (!cachedFont.exists())
        {
            // Copy the font into the local cache.
            final Uri target = buildUri(filename);

            FileInputStream stream;
            try
            {
                final AssetFileDescriptor descriptor = m_contentProvider
                        .openAssetFile(target, "r");
                stream = descriptor.createInputStream();
            } catch (final RemoteException e)
            {
                throw new IOException(e.toString());
            }

            // The outer finally closes the provider stream whether the copy succeeds or throws,
            // while the inner one closes the cache file.
            try
            {
                // Ensure cache folder exists
                cachedFont.getParentFile().mkdirs();

                // Load font to cache
                FileOutputStream output = new FileOutputStream(cachedFont);
                try
                {
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = stream.read(data)) != -1)
                    {
                        output.write(data, 0, count);
                    }
                } catch (final IOException e)
                {
                    // A partial copy must not pass for a cached font later.
                    cachedFont.delete();
                    throw e;
                } finally
                {
                    output.close();
                }
            } finally
            {
                stream.close();
            }
        }

        // Load font from the cached file
        return Typeface.createFromFile(cachedFont);
    }

    @Override
    public final BitmapDrawable openImageResource(String name, FrameTime time)
            throws IOException
    {
        // A RemoteException from opening is wrapped, while IOExceptions from decoding propagate;
        // the stream is closed either way.
        final AssetFileDescriptor descriptor;
        final Uri target = buildUri(name);
        final FileInputStream stream;
        try
        {
            descriptor = m_contentProvider.openAssetFile(target, "r");
            stream = descriptor.createInputStream();
        } catch (final RemoteException e)
        {
            throw new IOException(e.toString());
        }
        try
        {

            Bitmap bitmap;
            name.toLowerCase().endsWith(".png");

            bitmap = BitmapFactory.decodeStream(stream);
            return new BitmapDrawable(bitmap);
        } finally
        {
            if (stream != null)
                stream.close();
        }
    }

    @Override
    public final int openSoundResource(String name, SoundPool pool)
            throws IOException
    {
        final AssetFileDescriptor descriptor;
        final Uri target = buildUri(name);

        try
        {
            descriptor = m_contentProvider.openAssetFile(target, "r");
            // The id check sits inside this try, so the descriptor is closed even when a failed
            // load throws.
            try
            {
                int id = pool.load(descriptor, 1);
                if (id == 0)
                {
                    throw new IOException("Unable to load audio file " + name);
                }
                return id;
            } finally
            {
                // The pool keeps its own copy of the descriptor.
                descriptor.close();
            }
        } catch (final RemoteException e)
        {
            throw new IOException(e.toString());
        }
    }
}
