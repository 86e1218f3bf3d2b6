/*
 * Declares a FlatBuffers struct that __assign binds to a buffer position.
 */
package Evrotra.Data;

import com.google.flatbuffers.Struct;

public final class Dimension extends Struct {
  public Dimension __assign(int _i, java.nio.ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }
}
