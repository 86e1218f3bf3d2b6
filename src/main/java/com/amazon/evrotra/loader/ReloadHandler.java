/*
 * Receives reload broadcasts in debug builds, reloads one scene, then tells the matching
 * registered objects to refresh. The intent's name extra and optional scene extra pick the scene
 * and the source string that handlers must report. The internal flag chooses between the APK and a
 * preview file on external storage. A reload happens only when at least one live handler matches,
 * and handlers are notified only after the load succeeds. m_loader and m_handlers must be set
 * before any broadcast arrives.
 */
package com.amazon.evrotra.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazon.evrotra.util.SystemPropertyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Broadcast Receiver for reloading the scene loader
 */
public final class ReloadHandler extends BroadcastReceiver {

    public Context                 m_context;
    public SceneLoader             m_loader;
    public ArrayList<WeakReference<IReloadable>> m_handlers;

    @Override
    public final void finalize() throws Throwable
    {
        // When the object is collected, unregisters the receiver from the context it was
        // registered with, if there is one.
        if (m_context != null)
            m_context.unregisterReceiver(this);
        super.finalize();
    }

    @Override
    public final void onReceive(final Context context, Intent intent)
    {
        // Only debug builds reload; in other builds the user sees a toast and the broadcast is
        // ignored.
        if (!SystemPropertyUtils.isDebugBuild()) {
            final Toast toast = Toast.makeText(context, "Unable to do Fast Preview in non-debug build!\nInstall a userdebug image.", 2000);
            toast.show();
            return;
        }

        // The "name" extra is required, and a broadcast without it does nothing. Example: name
        // "bar" with scene "main/bar" matches handlers whose source is "main/bar"; without the
        // scene extra they must report "bar".
        if (intent.getExtras() != null && intent.getExtras().containsKey("name"))
        {
            String SceneName = intent.getExtras().get("name").toString();
            String FullName;
            // Check if we have full name info (main scene + nested scene names)
            if (intent.getExtras().containsKey("scene")) {
                FullName = intent.getExtras().get("scene").toString();
            } else {
                FullName = SceneName;
            }
            final boolean isInternal = intent.getExtras().getBoolean("internal");

            boolean     loadSuccess = false;
            ArrayList<IReloadable> list = new ArrayList<>();
            // Collects live handlers whose source equals the full name and removes cleared weak
            // references along the way. The index steps back after a removal so the entry shifted
            // into its place is not skipped.
            for (int i = 0; i < m_handlers.size(); i++)
            {
                IReloadable reloadable = m_handlers.get(i).get();
                if (reloadable == null) {
                    m_handlers.remove(i);
                    --i;
                } else {
                    String source = reloadable.getSource();
                    if (source != null && source.equals(FullName)) {
                        list.add(reloadable);
                        loadSuccess = true;
                    }
                }
            }
            if (loadSuccess)
            {
                SceneLoader loader = null; 
                if (!isInternal)
                {
                    loader = m_loader;
                    String filename = "preview" + File.separator + SceneName;

                    final Context applicationContext = context.getApplicationContext();
                    loader.initReloadHandler(applicationContext);

                    // For name "bar" this gives /sdcard/preview/bar.fb.
                    filename = "/sdcard" + File.separator + filename + ".fb";
                    File scene = new File(filename);
                    loader.m_filename = scene.getName();
                    loadSuccess = false;
                    final File previewFolder = new File("/sdcard" + File.separator + "preview");
                    // Comparing canonical paths refuses names that resolve outside the preview
                    // folder, such as one containing ../. A missing file also leaves loadSuccess
                    // false.
                    if (isInsideFolder(previewFolder, scene) && scene.exists())
                    {

                        FileInputStream stream = null;
                        try
                        {
                            stream = new FileInputStream(scene);
                        } catch (FileNotFoundException e)
                        {
                            stream = null;
                        }

                        if (stream != null) {
                           loadSuccess = true;
                           Log.d("Evrotra-SceneLoader", "Loading scene: " + scene.getAbsolutePath());

                            applicationContext.getAssets();

                            if (!loader.loadFromStream(
                                    stream,
                                new SDCardResourceProvider(),
                                SceneName
                            ))
                            {
                                loadSuccess = false;
                            }
                        }
                    }
                    if (!loadSuccess) {
                        final Toast toast = Toast.makeText(context, "Unable to load scene from SDCard, is READ_EXTERNAL_STORAGE enabled?", 2000);
                        toast.show();
                    }
                }
                else
                {
                    // Internal reloads read the scene from the APK under its short name, not the
                    // full name.
                    loader = m_loader;
                    loadSuccess = loader.loadFromAPK(context, SceneName);
                }
                if (loadSuccess)
                {
                    // Handlers are notified in reverse order of collection, and each one's source
                    // is checked again just before its onReload call.
                    for (int i = list.size() - 1; i >= 0; --i)
                    {
                        IReloadable reloadable = list.get(i);
                        if (reloadable.getSource() != null &&
                                reloadable.getSource().equals(FullName)) {
                            reloadable.onReload();
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the file's canonical path starts with the folder's canonical path plus a
     * separator, so a sibling such as /sdcard/previewX does not count as inside. Any I/O error
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            final String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Held weakly in m_handlers, so an implementer can be collected without deregistering.
     */
    public interface IReloadable {

        /** Full name of the reloadable source, used to find the target */
        public String getSource();

        /** Called after the loader has reloaded the source */
        void onReload();
    }
}
