/*
 * Reads an AnimationData FlatBuffers table with two byte fields, Country0 and Country1, and three
 * vectors of tables. For element j, each vector accessor reads the 4-byte offset at the vector
 * start plus j*4. It follows that offset and points the given or cached object at this buffer.
 */
package Evrotra.Data;

import com.amazon.evrotra.resource.ResourceCache;
import com.google.flatbuffers.Table;

public final class AnimationData extends Table {
  /**
   * An absent field reads as 0, the same as a stored zero. j must be below the vector's length.
   */
  public byte Country0() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte Country1() { int o = __offset(10); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Property animatedData(Property obj, int j) { int o = __offset(6); if (o != 0) { obj.bb_pos = __indirect(__vector(o) + j * 4); obj.bb = bb; return obj; } return null; }
  public Property initialData(Property obj, int j) { int o = __offset(8); if (o != 0) { obj.bb_pos = __indirect(__vector(o) + j * 4); obj.bb = bb; return obj; } return null; }
  // Reuses the shared cached instance instead of allocating a new one.
  public AnimationData localizedResources(int j) { AnimationData obj = ResourceCache.sCachedLocResources; int o = __offset(12); if (o != 0) { obj.bb_pos = __indirect(__vector(o) + j * 4); obj.bb = bb; return obj; } return null; }
}
