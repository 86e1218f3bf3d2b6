/*
 * Reads a FlatBuffers table with an int type, a strValue string, a nodes vector length, an int
 * stride, and frames and data vectors. The frames and data elements are read in place by index.
 * Absent fields return 0 or null.
 */
package Evrotra.Data;

import com.google.flatbuffers.Table;

public final class Property extends Table {
  public final int type() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public final String strValue() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public final int nodesLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }
  public final int stride() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  /**
   * Element j is read at the vector start plus j*4, so j=2 reads the four bytes starting 8 bytes
   * in.
   */
  public final int frames(int j) { int o = __offset(12); return o != 0 ? bb.getInt(__vector(o) + j * 4) : 0; }
  public final float data(int j) { int o = __offset(14); return o != 0 ? bb.getFloat(__vector(o) + j * 4) : 0; }
  public Property __assign(int _i, java.nio.ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }
}
