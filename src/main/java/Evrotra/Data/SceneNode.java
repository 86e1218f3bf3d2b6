/*
 * Reads a scene node with dimension and position structs, a content table and a vector of
 * properties.
 */
package Evrotra.Data;

import com.google.flatbuffers.Table;

public final class SceneNode extends Table {
  /**
   * Structs are stored inline, so the field position is assigned directly. Tables such as content
   * are reached by following an offset through __indirect instead.
   */
  public final Dimension dimension(Dimension obj) { int o = __offset(6); if (o != 0) { return obj.__assign(o + bb_pos, bb); } return null; }
  public final Vector2 position(Vector2 obj) { int o = __offset(8); if (o != 0) { return obj.__assign(o + bb_pos, bb); } return null; }
  public final Content content(Content obj) { int o = __offset(10); if (o != 0) { return obj.__assign(__indirect(o + bb_pos), bb); } return null; }
  public final Property properties(Property obj, int j) { int o = __offset(12); if (o != 0) { return obj.__assign(__indirect(__vector(o) + j * 4), bb); } return null; }
}
