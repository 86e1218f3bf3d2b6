/*
 * Declares a FlatBuffers struct type with no accessors of its own.
 */
package Evrotra.Data;

import com.google.flatbuffers.Struct;

public final class Color extends Struct {
}
