/*
 * Blends baked keyframes of one property set into a flat float array. Frames are stored back to
 * back, each nodesLength times stride floats long, so frame f starts at f times that count.
 * Between two frames, values are linearly interpolated by frameWeight and then scaled by weight.
 * SumKeyframe adds into keys, while WriteKeyframe overwrites them.
 */
package com.amazon.evrotra.animation.eval;

import Evrotra.Data.Property;

public final class AnimationEvaluator {
    public static final Property sCachedAnimSet = new Property();
    public static final int[] sCalculatedFrames = new int[16];
    public static final float[] sCalculatedWeight = new float[8];

    public static void SumKeyframe(Property buffer,
                                   int beginFrame, int endFrame, float frameWeight, float weight,
                                   float[] keys, int offset) {
        final int floatsPerNode = buffer.stride();
        final int floatsInAnimSet = buffer.nodesLength() * floatsPerNode;
        // Equal frames skip interpolation and sample that one frame directly.
        if (beginFrame == endFrame) {
            final int beginIndex = beginFrame * floatsInAnimSet;
            for (int i = 0; i < floatsInAnimSet; ++i) {
                keys[offset + i] += buffer.data(beginIndex + i) * weight;
            }
        } else {
            final int beginIndex = beginFrame * floatsInAnimSet;
            final int endIndex = endFrame * floatsInAnimSet;
            for (int i = 0; i < floatsInAnimSet; ++i) {
                // Example: begin 2, end 6 and frameWeight 0.25 give 3, and a weight of 0.5 adds
                // 1.5 to the key.
                final float interp = buffer.data(beginIndex + i) + frameWeight * (buffer.data(endIndex + i) - buffer.data(beginIndex + i));
                keys[offset + i] += interp * weight;
            }
        }
    }

    public static void WriteKeyframe(Property buffer,
                                     int beginFrame, int endFrame, float frameWeight, float weight,
                                     float[] keys, int offset) {
        final int floatsPerNode = buffer.stride();
        final int floatsInAnimSet = buffer.nodesLength() * floatsPerNode;
        if (beginFrame == endFrame) {
            final int beginIndex = beginFrame * floatsInAnimSet;
            for (int i = 0; i < floatsInAnimSet; ++i) {
                // Assignment rather than +=, so whatever keys held in this range is discarded.
                keys[offset + i] = buffer.data(beginIndex + i) * weight;
            }
        } else {
            final int beginIndex = beginFrame * floatsInAnimSet;
            final int endIndex = endFrame * floatsInAnimSet;
            for (int i = 0; i < floatsInAnimSet; ++i) {
                final float interp = buffer.data(beginIndex + i) + frameWeight * (buffer.data(endIndex + i) - buffer.data(beginIndex + i));
                keys[offset + i] = interp * weight;
            }
        }
    }
}
