package com.amazon.tv.ime.qrcode.types;

/**
 * Utility class for the QR Code Login.
 */
public final class StageUtils {
  /**
   * Stage 1 maps to "beta" and 2 to "prod"; any other value throws a NullPointerException.
   */
  public static String getStage(final int stage) {
    switch(stage) {
      case 1:
        return "beta";
      case 2:
        return "prod";
      default:
        throw null;
    }
  }
}
