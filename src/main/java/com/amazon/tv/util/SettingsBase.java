package com.amazon.tv.util;

/**
 * Base of the library's settings containers.
 */
public class SettingsBase {
}
