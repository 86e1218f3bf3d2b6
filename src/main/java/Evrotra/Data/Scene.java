/*
 * Reads a scene table: a name string, a vector of SceneNode tables and an animations sub-table.
 */
package Evrotra.Data;

import com.google.flatbuffers.Table;

public final class Scene extends Table {
  public final String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public final SceneNode nodes(SceneNode obj, int j) { int o = __offset(12); if (o != 0) { obj.bb_pos = __indirect(__vector(o) + j * 4); obj.bb = bb; return obj; } return null; }
  /**
   * Each call allocates a new AnimationData. It returns null when the field is absent.
   */
  public final AnimationData animations() { AnimationData obj = new AnimationData(); int o = __offset(16); if (o != 0) { obj.bb_pos = __indirect(o + bb_pos); obj.bb = bb; return obj; } return null; }
}
