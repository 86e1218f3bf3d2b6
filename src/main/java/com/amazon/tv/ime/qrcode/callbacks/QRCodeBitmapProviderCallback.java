/*
 * Declares an interface with no methods, so implementing it adds no behavior.
 */
package com.amazon.tv.ime.qrcode.callbacks;

public interface QRCodeBitmapProviderCallback {
}
