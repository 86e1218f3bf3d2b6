/*
 * Reads a struct of two floats in place: x at bb_pos and y four bytes after it.
 */
package Evrotra.Data;

import com.google.flatbuffers.Struct;

public final class Vector2 extends Struct {
  public final float x() { return bb.getFloat(bb_pos); }
  public final float y() { return bb.getFloat(bb_pos + 4); }
  public Vector2 __assign(int _i, java.nio.ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }
}
