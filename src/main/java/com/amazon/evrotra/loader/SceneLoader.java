/*
 * Keeps an ordered list of loaded scene packages, each a FlatBuffers Content table held fully in
 * memory, and builds views from scenes found by name. loadFromAPK picks either a remote content
 * provider or the app's assets, opens the name's ".fb" file and hands the stream to
 * loadFromStream. loadFromStream locates the root table and either reuses the source with the same
 * name or appends a new one with its own ResourceCache bound to the shared root LRU. findScene
 * searches sources from newest to oldest, so a later-loaded source wins a name clash, and
 * instanceView inflates the found scene into a new SceneView.
 */
package com.amazon.evrotra.loader;

import Evrotra.Data.AnimationData;
import Evrotra.Data.Content;
import Evrotra.Data.Scene;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.evrotra.animation.AnimationBlock;
import com.amazon.evrotra.resource.ILRUCache;
import com.amazon.evrotra.resource.ImageCache;
import com.amazon.evrotra.resource.LRUBinding;
import com.amazon.evrotra.resource.LRUCache;
import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.evrotra.scene.Node;
import com.amazon.evrotra.util.SystemPropertyUtils;
import com.amazon.evrotra.util.func.Optional;
import com.amazon.evrotra.view.SceneView;
import com.amazon.evrotra.view.ViewAssembler;
import com.amazon.tv.ime.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class SceneLoader {
  /**
   * Shared LRU of released drawables; each SceneSource's image cache reaches it through an
   * LRUBinding that prefixes keys with the source name.
   */
  public final ILRUCache m_rootCache;
  
  /**
   * Kept in load order and searched backwards by findScene; reloading an existing name resets that
   * source in place, so its position is kept.
   */
  public final ArrayList<SceneSource> m_sources = new ArrayList<SceneSource>();
  
  /**
   * Empty means the package is read from the app's own assets; any other value is the
   * content-provider domain the package is fetched from.
   */
  public String m_apkSkinDomain = "";
  
  public final ReloadHandler m_reloadHandler;
  
  /**
   * Set by loadFromAPK to the last path component of the requested name plus ".fb", e.g.
   * "skins/main" becomes "main.fb".
   */
  public String m_filename;
  
  public SceneLoader(LRUCache rootCache) {
    ReloadHandler reloadHandler = new ReloadHandler();
    reloadHandler.m_handlers = new ArrayList<>();
    this.m_reloadHandler = reloadHandler;
    this.m_rootCache = rootCache;
  }
  
  public static final class SceneResult {
    public final String SourceName;
    
    public final Scene Scene;
    
    public SceneResult(String s, Scene scene) {
      this.SourceName = s;
      this.Scene = scene;
    }
  }
  
  /**
   * Returns the first scene whose name equals type, or null. The outer loop runs over sources
   * newest first and the inner loop over that source's scene vector in order. One Scene object is
   * repositioned for each element instead of a new one being allocated.
   */
  public final SceneResult findScene(String type) {
    Scene scene = new Scene();
    for (int i = this.m_sources.size() - 1; i >= 0; i--) {
      SceneSource sceneSource = this.m_sources.get(i);
      int n = 0;
      while (true) {
        Content content = sceneSource.mContext;
        // A missing vector field reads as offset 0, which is treated as an empty list.
        int offset = content.__offset(4);
        int len = 0;
        if (offset != 0)
          len = content.__vector_len(offset); 
        if (n >= len)
          break;
        Content content3 = sceneSource.mContext;
        int offset2 = content3.__offset(4);
        if (offset2 != 0) {
          int vector = content3.__vector(offset2);
          // Each vector element is a 4-byte relative offset; __indirect resolves it to the
          // absolute position of that scene's table.
          int indirect = content3.__indirect(n * 4 + vector);
          ByteBuffer bb = content3.bb;
          scene.bb_pos = indirect;
          scene.bb = bb;
        } 
        if (type.equals(scene.name()))
          return new SceneResult(sceneSource.mSource, scene); 
        n++;
      } 
    } 
    return null;
  }
  
  /**
   * Only debug builds listen for the reload broadcast. Unregistering from the previous context
   * first keeps the receiver from being registered twice, and the back-reference to this loader is
   * set in every build.
   */
  public final void initReloadHandler(Context context) {
    ReloadHandler reloadHandler = this.m_reloadHandler;
    reloadHandler.getClass();
    if (SystemPropertyUtils.isDebugBuild()) {
      if (reloadHandler.m_context != null)
        reloadHandler.m_context.unregisterReceiver(reloadHandler); 
      reloadHandler.m_context = context;
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.amazon.evrotra.Reload");
      reloadHandler.m_context.registerReceiver(reloadHandler, intentFilter);
    } 
    reloadHandler.m_loader = this;
  }
  
  public final SceneView instanceView(Context context, String name) {
    SceneView sceneView = new SceneView(context);
    ViewAssembler assembler = new ViewAssembler();
    assembler.m_attachedViews = new ArrayList<>();
    assembler.m_attachedText = new ArrayList<>();
    assembler.m_attachedControllers = new ArrayList<>();
    assembler.m_subScenes = new HashMap<>();
    sceneView.m_assembler = assembler;
    sceneView.m_animBlock = new AnimationBlock(sceneView);
    Optional optional = Optional.None;
    sceneView.mCachedLayers = new int[0];
    sceneView.mCachedNodes = new Node[0];
    // The version string is logged once per process, guarded by the static flag on SceneView.
    if (!SceneView.m_staticInit) {
      Log.i("Evrotra", "Evrotra version " + sceneView.getContext().getResources().getString(R.string.git_version));
      SceneView.m_staticInit = true;
    } 
    sceneView.setFocusable(false);
    // Returns null for an unknown scene. Otherwise the assembler is pointed back at this loader
    // and inflates the scene together with the name of the source it came from.
    SceneResult sceneResult = findScene(name);
    if (sceneResult == null)
      return null; 
    ViewAssembler sceneView1 = sceneView.getAssembler();
    sceneView1.m_loader = this;
    Scene scene = sceneResult.Scene;
    sceneView1.m_sceneName = scene.name();
    sceneView1.inflateScene(scene, sceneResult.SourceName, sceneView);
    return sceneView;
  }
  
  public static final class SceneSource {
    public String mSource;
    
    public Content mContext;
    
    public ResourceCache mCache;
    
    /**
     * Points the source at new content and a new provider and empties its image and solid caches,
     * so nothing tied to the previous content is reused. Animation data comes from the table field
     * at vtable offset 6 and is null when that field is absent.
     */
    public final void reset(Content context, ResourceCache.ResourceProvider resourceProvider) {
      AnimationData animationData;
      this.mContext = context;
      Content content = context;
      int offset = content.__offset(6);
      if (offset != 0) {
        AnimationData animationData1 = new AnimationData();
        int indirect = content.__indirect(offset + content.bb_pos);
        ByteBuffer bb = content.bb;
        animationData1.bb_pos = indirect;
        animationData1.bb = bb;
        animationData = animationData1;
      } else {
        animationData = null;
      } 
      ResourceCache cache = this.mCache;
      // A reload replaces the previous remote provider, whose client is released.
      if (cache.m_resourceProvider instanceof RemoteResourceProvider)
        ((RemoteResourceProvider) cache.m_resourceProvider).m_contentProvider.release();
      cache.m_resourceCollection = animationData;
      cache.m_resourceProvider = resourceProvider;
      ImageCache imageCache = cache.m_images;
      // The byte counter is zeroed along with the map, since every entry it counted is dropped.
      imageCache.m_cacheSizeBytes = 0;
      imageCache.m_imageCache.clear();
      imageCache.traceImageCacheSize();
      cache.m_solids.clear();
    }
  }
  
  public final boolean loadFromAPK(Context context, String name) {
    // The reload receiver is registered on the application context, which outlives the caller's
    // context. The method returns false when the package cannot be opened and otherwise returns
    // the result of loadFromStream.
    initReloadHandler(context.getApplicationContext());
    this.m_filename = (new File(name)).getName() + ".fb";
    ResourceCache.ResourceProvider resourceProvider;
    InputStream inputStream;
    try {
      if (!this.m_apkSkinDomain.equals("")) {
        RemoteResourceProvider remoteProvider = new RemoteResourceProvider();
        resourceProvider = remoteProvider;
        remoteProvider.m_domain = this.m_apkSkinDomain;
        remoteProvider.m_context = context;
        // A client is acquired for the domain's base URI and kept on the provider. On an open
        // failure it is released right here, because the provider has not yet been handed to any
        // source.
        Uri uri = remoteProvider.buildUri("");
        ContentProviderClient client = remoteProvider.m_contentProvider = context.getContentResolver()
            .acquireContentProviderClient(uri);
        try {
          inputStream = client.openAssetFile(remoteProvider.buildUri(this.m_filename), "r").createInputStream();
        } catch (RemoteException e) {
          client.release();
          throw new IOException(e.toString());
        } catch (IOException e) {
          client.release();
          throw e;
        }
      } else {
        // Touches the font mapping so APKResourceProvider is initialized first
        Object fontMapping = APKResourceProvider.BUILTIN_FONT_MAPPING;
        AssetManager assets = context.getAssets();
        APKResourceProvider apkProvider = new APKResourceProvider();
        resourceProvider = apkProvider;
        apkProvider.m_assetManager = assets;
        inputStream = context.getAssets().open(this.m_filename);
      } 
    } catch (IOException e) {
      return false;
    } 
    return loadFromStream(inputStream, resourceProvider, name);
  }
  
  /**
   * Reads the whole stream into memory in 4 KB chunks and always closes it. A read error returns
   * false and leaves the existing sources untouched.
   */
  public final boolean loadFromStream(InputStream inputStream, ResourceCache.ResourceProvider resourceProvider, String name) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    try {
      int read;
      byte[] buffer = new byte[4096];
      while ((read = inputStream.read(buffer, 0, buffer.length)) != -1)
        byteArrayOutputStream.write(buffer, 0, read); 
    } catch (IOException e) {
      return false;
    }finally {
      try {
        inputStream.close();
      }catch (IOException e) {}
    } 
    ByteBuffer byteBuffer = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    Content content = new Content();
    // FlatBuffers data is little-endian and begins with a 4-byte offset to the root table; e.g. a
    // stored value of 12 puts the root Content table at byte 12.
    int rootOffset = byteBuffer.getInt(byteBuffer.position());
    content.bb_pos = rootOffset + byteBuffer.position();
    content.bb = byteBuffer;
    byteArrayOutputStream.size();
    Iterator<SceneSource> iterator = this.m_sources.iterator();
    SceneSource sceneSource;
    while (true) {
      if (!iterator.hasNext()) {
        sceneSource = null;
        break;
      }
      sceneSource = iterator.next();
      if (sceneSource.mSource.equals(name))
        break;
    } 
    // A new name gets a ResourceCache whose binding prefixes keys with that name, so equal image
    // names from different sources don't collide in the shared root cache.
    if (sceneSource == null) {
      sceneSource = new SceneSource();
      sceneSource.mSource = name;
      LRUBinding binding = new LRUBinding();
      binding.mSource = name;
      binding.mCache = this.m_rootCache;
      sceneSource.mCache = new ResourceCache(binding);
      this.m_sources.add(sceneSource);
    } 
    // Reset runs for both new and reused sources, so loading a name again swaps in the new content
    // and provider and flushes that source's caches.
    sceneSource.reset(content, resourceProvider);
    return true;
  }
}
