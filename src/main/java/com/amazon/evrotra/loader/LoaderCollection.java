/*
 * Keeps one scene loader per content path, created on first request and reused after that. A new
 * loader first tries a scene file under the app's files folder. If that file is absent or fails to
 * load, it uses the scene packaged in the APK. A path that neither source can load yields null and
 * is not cached, so a later request tries again. Every loader shares the collection's root cache
 * and skin domain.
 */
package com.amazon.evrotra.loader;

import android.content.Context;
import android.util.Log;

import com.amazon.evrotra.resource.LRUCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A collection of EvroTra scene loaders.
 */
public final class LoaderCollection {

    public HashMap<String, SceneLoader> m_loaders;
    public String                       m_apkSkinDomain;
    public LRUCache                     m_rootCache;

    /**
     * Shared instance, built with an empty loader map, a fresh root cache with an empty entry
     * list, and an empty skin domain.
     */
    public final static LoaderCollection s_XMLInstance;
    static {
        LoaderCollection instance = new LoaderCollection();
        instance.m_loaders = new HashMap<>();
        instance.m_rootCache = new LRUCache();
        instance.m_rootCache.mEntries = new ArrayList<>();
        instance.m_apkSkinDomain = "";
        s_XMLInstance = instance;
    }

    public final SceneLoader findLoader(Context context, String path)
    {
        if (!m_loaders.containsKey(path))
        {

            SceneLoader loader = new SceneLoader(m_rootCache);
            loader.m_apkSkinDomain = m_apkSkinDomain;
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                loader.initReloadHandler(applicationContext);
            }
            // For example, path "overlay" gives <filesDir>/EvrotraContent/overlay/scenes.fb.
            String FullFilename = context.getFilesDir().getPath()
                    + File.separator
                    + "EvrotraContent"
                    + File.separator
                    + path
                    + File.separator
                    + "scenes.fb";

            File file = new File(FullFilename);
            loader.m_filename = file.getName();

            // Stays false if the file is missing, cannot be opened or fails to load, which sends
            // control to the APK fallback below.
            boolean loaded = false;
            
            // Check for a scene file in the app's files folder first.
            if (file.exists())
            {
                FileInputStream stream;
                try
                {
                    stream = new FileInputStream(file);
                } catch (FileNotFoundException e)
                {
                    stream = null;
                }

                if (stream != null) {
                    Log.d("Evrotra-SceneLoader", "Loading scene: " + file.getAbsolutePath());

                    // Resources for a scene loaded this way are read from the folder that holds
                    // the scene file.
                    loaded = loader.loadFromStream(stream, new FileResourceProvider(applicationContext, file), path);
                }
            }

            // Otherwise fall back on the scene packaged in the APK.
            if (!loaded && !loader.loadFromAPK(context, path))
            {
                return null;
            }
            m_loaders.put(path, loader);
        }
        return m_loaders.get(path);
    }

}
