/*
 * Serves images, sounds and fonts to the resource cache by resolving each requested name against
 * the /sdcard directory. Images are decoded from a file stream, sounds are queued on the caller's
 * SoundPool and fonts are built straight from the file.
 */
package com.amazon.evrotra.loader;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;

import com.amazon.evrotra.resource.ResourceCache;
import com.amazon.tv.util.FrameTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class SDCardResourceProvider implements ResourceCache.ResourceProvider {
	@Override
	public final BitmapDrawable openImageResource(String name, FrameTime frameTime) throws IOException {
		String path = "/sdcard" + File.separator + name;
		File file = new File(path);
		FileInputStream inputStream = new FileInputStream(file);
		try {
			name.toLowerCase().endsWith(".png");
			frameTime.getClass();
			return new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
		}finally {
			try {
				// The stream is closed even when decoding throws; a failure to close is swallowed
				// so it cannot mask the decode result or the original exception.
				inputStream.close();
			}
			catch (IOException ignored) {
			}
		}
	}

	@Override
	public final int openSoundResource(String name, SoundPool soundPool) throws IOException {
		int id = soundPool.load("/sdcard" + File.separator + name, 1);
		// SoundPool.load reports failure with an id of zero, so that case becomes an IOException
		// rather than a returned sound id.
		if (id == 0)
			throw new IOException("Unable to load sound " + name);
		return id;
	}

	@Override
	public final Typeface openFontResource(String name, String path) throws IOException {
		return Typeface.createFromFile("/sdcard" + File.separator + path);
	}
}
