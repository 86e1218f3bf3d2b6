/*
 * Scopes a shared LRU cache to one source by rewriting each key as "source:key" before forwarding
 * acquire and release, so identical names from different sources map to separate entries.
 */
package com.amazon.evrotra.resource;

import android.graphics.drawable.Drawable;

import com.amazon.evrotra.util.func.Optional;

public final class LRUBinding implements ILRUCache {
  public String mSource;
  
  public ILRUCache mCache;
  
  @Override
  public final void acquire(String key, Drawable drawable) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(this.mSource);
    stringBuilder.append(":");
    stringBuilder.append(key);
    key = stringBuilder.toString();
    this.mCache.acquire(key, drawable);
  }
  
  @Override
  public final Optional<Drawable> release(String key) {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(this.mSource);
    stringBuilder.append(":");
    stringBuilder.append(key);
    key = stringBuilder.toString();
    // Release builds the same prefix as acquire, so a drawable stored through this binding can be
    // found again.
    return this.mCache.release(key);
  }
}
