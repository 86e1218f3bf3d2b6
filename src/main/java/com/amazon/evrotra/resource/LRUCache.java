/*
 * Holds drawables that are no longer referenced, ordered oldest first, so they can be reclaimed by
 * key. acquire stores a new entry or refreshes an existing one at the newest end and then trims
 * old entries by total pixel count. release removes and returns the entry for a key, or None.
 */
package com.amazon.evrotra.resource;

import android.graphics.drawable.Drawable;

import com.amazon.evrotra.GlobalConfiguration;
import com.amazon.evrotra.util.func.Optional;

import java.util.ArrayList;

public final class LRUCache implements ILRUCache {
	public static final class Entry {
		public String mKey;
		public Drawable mValue;
	}

	/**
	 * Never created in this class, so it must be assigned before acquire or release is called.
	 */
	public ArrayList<Entry> mEntries;

	// Pixels the released drawables may hold together: four full HD screens.
	private static final long MAX_CACHED_PIXELS = 4L * 1920 * 1080;

	@Override
	public final void acquire(String key, Drawable value) {
		int i;
		for (i = 0; ; i++) {
			if (i >= mEntries.size()) {
				i = -1;
				break;
			}
			if (mEntries.get(i).mKey.equals(key))
				break;
		}

		// An existing key is only moved to the newest end; the drawable it already holds is kept
		// and the passed value is not stored.
		if (i != -1) {
			mEntries.add(mEntries.remove(i));
			return;
		}
		Entry entry = new Entry();
		entry.mKey = key;
		entry.mValue = value;
		mEntries.add(entry);
		// Walk from the newest entry back and drop everything older once the
		// accumulated pixel count exceeds the limit
		int size = mEntries.size();
		long cache = 0;

		for (i = size - 1; i >= 0; i--) {
			Drawable drawable = mEntries.get(i).mValue;
			cache += drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight();
			if (cache > MAX_CACHED_PIXELS) {
				int count;
				for (count = 0; count <= i; count++)
					GlobalConfiguration.Instance.mImageLoader.getClass();

				// Drops the entry that crossed the limit and every older one; e.g. if the new
				// entry alone exceeds the limit, the whole list, including that entry, is cleared.
				mEntries.subList(0, i + 1).clear();
				break;
			}
		}
		return;
	}

	@Override
	public final Optional<Drawable> release(String key) {
		int i;
		for (i = 0; ; i++) {
			if (i >= mEntries.size()) {
				i = -1;
				break;
			}
			if (mEntries.get(i).mKey.equals(key))
				break;
		}

		if (i == -1)
			return Optional.None;
		// Removing on release means a reclaimed drawable lives in the owning ImageCache again
		// rather than in both places.
		Drawable drawable = mEntries.remove(i).mValue;
		Optional<Drawable> entry = Optional.None;
		drawable.getClass();
		return new Optional<Drawable>(drawable);
	}
}
