/*
 * Declares a final class with no fields or methods of its own.
 */
package com.amazon.evrotra.resource;

@SuppressWarnings("unused")
public final class AOSPImageLoader {
}
