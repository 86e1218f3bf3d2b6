/*
 * Declares a FlatBuffers table type with no field accessors of its own.
 */
package Evrotra.Data;

import com.google.flatbuffers.Table;

public final class FontResource extends Table {
}
