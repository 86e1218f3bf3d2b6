/*
 * Reads a FlatBuffers table: a byte type at slot 4 and a string value at slot 6.
 */
package Evrotra.Data;

import com.google.flatbuffers.Table;

public final class Content extends Table {
  public final byte type() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public final String value() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public Content __assign(int _i, java.nio.ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }
}
