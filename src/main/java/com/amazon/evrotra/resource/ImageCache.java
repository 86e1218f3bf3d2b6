/*
 * Reference-counts drawables by name for one resource source and keeps a running estimate of their
 * memory. Entries whose count drops to zero are removed and, if loaded, handed to the LRU binding.
 * A later acquire of that name pulls the drawable back out of the LRU into the map, and every
 * change to the byte total is logged in kilobytes.
 */
package com.amazon.evrotra.resource;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.amazon.evrotra.util.func.Optional;

import java.util.HashMap;

public final class ImageCache {
  public final HashMap<String, CacheEntry> m_imageCache = new HashMap<String, CacheEntry>();
  
  public final ILRUCache m_lru;
  
  public int m_cacheSizeBytes = 0;
  
  public ImageCache(LRUBinding lruBinding) {
    this.m_lru = lruBinding;
  }
  
  public final class CacheEntry {
    public final ResourceCache.DrawableHandle mResource;
    
    public final String mName;
    
    public int mRefCount;
    
    public CacheEntry(String name, ResourceCache.DrawableHandle resource, int refCount) {
      this.mName = name;
      this.mResource = resource;
      this.mRefCount = refCount;
    }
    
    /**
     * Estimates memory as width × height × 4 for transparent or translucent opacity (-2, -3) and ×
     * 3 otherwise; e.g. a 100×50 opaque image counts 15000 bytes. Handles that are not ready count
     * zero.
     */
    public final int getBytes() {
      boolean hasAlpha;
      ResourceCache.DrawableHandle drawableHandle = this.mResource;
      if (drawableHandle.isReady()) {
        if (drawableHandle.mDrawable.getOpacity() == -2 || drawableHandle.mDrawable.getOpacity() == -3) {
          hasAlpha = true;
        } else {
          hasAlpha = false;
        } 
        int i = drawableHandle.mDrawable.getIntrinsicWidth();
        return i * drawableHandle.mDrawable.getIntrinsicHeight() * (hasAlpha ? 4 : 3);
      } 
      return 0;
    }
  }
  
  /**
   * A hit increments the reference count and returns the shared handle. On a miss, a drawable held
   * by the LRU is taken out of it and stored here as a ready entry with a count of 1.
   */
  public final ResourceCache.DrawableHandle acquire(String name) {
    CacheEntry cacheEntry = this.m_imageCache.get(name);
    if (cacheEntry == null) {
      Drawable drawable;
      Optional optional = this.m_lru.release(name);
      if (!optional.mNone) {
        drawable = (Drawable)optional.get();
        ResourceCache.DrawableHandle handle = new ResourceCache.DrawableHandle();
        handle.mDrawable = drawable;
        handle.mState = ResourceCache.DrawableHandle.State.Ready;
        put(name, handle);
      } 
      return null;
    } 
    cacheEntry.mRefCount++;
    return cacheEntry.mResource;
  }
  
  /**
   * Replacing an existing name keeps its reference count and swaps its byte contribution, while a
   * new name starts at a count of 1. E.g. replacing a 10000-byte entry with a 15000-byte one
   * raises the total by 5000.
   */
  public final void put(String name, ResourceCache.DrawableHandle handle) {
    int refCount;
    CacheEntry cacheEntry = this.m_imageCache.get(name);
    int initialRefCount = 1;
    if (cacheEntry != null) {
      this.m_cacheSizeBytes -= cacheEntry.getBytes();
      refCount = cacheEntry.mRefCount;
    } else {
      refCount = initialRefCount;
    } 
    this.m_imageCache.put(name, new CacheEntry(name, handle, refCount));
    cacheEntry = this.m_imageCache.get(name);
    if (cacheEntry != null)
      this.m_cacheSizeBytes += cacheEntry.getBytes(); 
    traceImageCacheSize();
  }
  
  /**
   * Releasing an unknown name only logs, and going below zero throws. At zero, a pending load is
   * cancelled, the entry is removed, a ready drawable moves to the LRU for possible reuse, and its
   * bytes leave the total.
   */
  public final void release(String name) {
    CacheEntry cacheEntry = this.m_imageCache.get(name);
    if (cacheEntry == null) {
      Log.e("Evrotra_ImageCache", "Unable to release resource " + name + " that doesn't exist");
      return;
    } 
    int i = cacheEntry.mRefCount - 1;
    cacheEntry.mRefCount = i;
    if (i == 0) {
      ResourceCache.DrawableHandle drawableHandle = cacheEntry.mResource;
      if (drawableHandle.mState == ResourceCache.DrawableHandle.State.Pending)
        drawableHandle.mTask.cancel(false); 
    } else if (i < 0) {
      throw new RuntimeException("Resource " + cacheEntry.mName + " has been double-freed");
    } 
    if (cacheEntry.mRefCount == 0) {
      CacheEntry cacheEntry1 = this.m_imageCache.remove(name);
      if (cacheEntry1 != null) {
        if (cacheEntry1.mRefCount == 0) {
          ResourceCache.DrawableHandle drawableHandle = cacheEntry1.mResource;
          if (drawableHandle.isReady())
            this.m_lru.acquire(cacheEntry1.mName, drawableHandle.mDrawable); 
        } 
        this.m_cacheSizeBytes -= cacheEntry1.getBytes();
      } 
      traceImageCacheSize();
    } 
  }
  
  public final void traceImageCacheSize() {
    StringBuilder stringBuilder = new StringBuilder("Image Cache Size (KB): ");
    // Rounded up, so e.g. 1500 bytes logs as 2 KB.
    stringBuilder.append((int)Math.ceil((this.m_cacheSizeBytes / 1024.0F)));
    Log.d("Evrotra_ImageCache", stringBuilder.toString());
  }
}
