package com.amazon.tv.audio;

/**
 * A pool of loaded sounds; {@link SoundPoolDelegate} holds the platform's.
 */
public interface ISoundPool {
}
