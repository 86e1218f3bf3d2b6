package Evrotra.Data;

import com.google.flatbuffers.Struct;

/**
 * FlatBuffers struct with no accessors; its fields are stored inline.
 */
public final class Dimension extends Struct {
}
