/*
 * Loads a scene's fonts, images and sounds from the APK's assets through m_assetManager, which
 * must be set before any call. Fonts the assets cannot supply fall back to a built-in system
 * family instead of failing. Images and sounds have no fallback and report failures as
 * IOException.
 */
package com.amazon.evrotra.loader;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.util.Log;

import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.tv.util.FrameTime;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Provides the resources for an APK'd distribution of a EvroTra scene.
 *
 * @see FileResourceProvider
 */
public final class APKResourceProvider implements ResourceCache.ResourceProvider
{
    public AssetManager                   m_assetManager;

    /**
     * Keys are the family names a scene asks for, and values are the system family handed to
     * Typeface.create; for example "Roboto-Regular.ttf" maps to "sans-serif".
     */
    public final static HashMap<String, String> BUILTIN_FONT_MAPPING; // FontName, fallback name
    static {
        BUILTIN_FONT_MAPPING = new HashMap<>();
        BUILTIN_FONT_MAPPING.put("AmazonEmberDisplay-Bold", "amazon-ember-display-bold");
        BUILTIN_FONT_MAPPING.put("AmazonEmberDisplay-Light", "amazon-ember-display-light");
        BUILTIN_FONT_MAPPING.put("AmazonEmberDisplay-Medium", "amazon-ember-display-medium");
        BUILTIN_FONT_MAPPING.put("AmazonEmberDisplay-Regular", "amazon-ember-display-regular");
        BUILTIN_FONT_MAPPING.put("AmazonEmber-Regular", "amazon-ember-regular");
        BUILTIN_FONT_MAPPING.put("AmazonEmber-Medium", "amazon-ember-medium");
        BUILTIN_FONT_MAPPING.put("AmazonEmber-Light", "amazon-ember-light");
        BUILTIN_FONT_MAPPING.put("Roboto-Regular.ttf", "sans-serif");
    }

    @Override
    public final Typeface openFontResource(String fontFamily, String filename) throws IOException
    {
        // Any exception from loading the asset, not only a missing file, takes the fallback path,
        // so this method returns a typeface instead of throwing.
        try
        {
            return Typeface.createFromAsset(m_assetManager, filename);
        }
        catch (Exception e)
        {
            // If the font can't be loaded from the APK, fall back on a builtin font.
            final String defaultFontFamily = "Roboto";
            // A family absent from the table, such as "Helvetica", falls back to "Roboto".
            String fontFamilyFallback = defaultFontFamily;
            String fontFamilyMapped = BUILTIN_FONT_MAPPING.get(fontFamily);
            if (fontFamilyMapped != null)
            {
                fontFamilyFallback = fontFamilyMapped;
            }
            Log.i("APKResourceProvider", "Falling back to " + fontFamilyFallback + " for " + fontFamily + " font");
            return Typeface.create(fontFamilyFallback, Typeface.NORMAL);
        }
    }

    @Override
    public final BitmapDrawable openImageResource(String name, FrameTime time) throws IOException
    {
        // Throws before the try when the asset is missing; openFd also fails for assets stored
        // compressed in the APK.
        AssetFileDescriptor descriptor = m_assetManager.openFd(name);
        FileInputStream stream = null;
        try
        {
            stream = descriptor.createInputStream();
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
    public final int openSoundResource(String name, SoundPool pool) throws IOException
    {
        AssetFileDescriptor descriptor = m_assetManager.openFd(name);
        // A returned id of 0 means the load failed, and it is turned into an IOException so
        // callers never receive an unusable id.
        int id = pool.load(descriptor, 1);
        descriptor.close();
        if (id == 0)
        {
            throw new IOException("Unable to load sound " + name);
        }
        return id;
    }
}
