/*
 * Shuts down the shared metrics client; run only after a MinervaMetricEmitter exists.
 */
package com.amazon.tv.ime.util;

public final class MinervaShutdownRunnable implements Runnable {
  @Override
  public final void run() {
    MinervaMetricEmitter.minervaClient.shutdown();
  }
}
