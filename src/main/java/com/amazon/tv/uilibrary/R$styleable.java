package com.amazon.tv.uilibrary;

/**
 * Each array lists the attribute ids of one styleable. Values read through obtainStyledAttributes
 * are indexed by position in the array, so entries must not be reordered, inserted or removed
 * without updating every index used.
 */
public final class R$styleable {
    public static final int[] CarouselView = {2130968580, 2130968604, 2130968605, 2130968619, 2130968620, 2130968621,
            2130968627, 2130968628, 2130968629, 2130968630, 2130968655, 2130968656, 2130968666, 2130968667, 2130968699,
            2130968700, 2130968701, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968709,
            2130968712, 2130968751, 2130968754, 2130968762, 2130968763, 2130968764, 2130968776, 2130968777, 2130968779,
            2130968780, 2130968790, 2130968797, 2130968800, 2130968811, 2130968812, 2130968813};
    public static final int[] ClickAnimation = {2130968599};
    public static final int[] EllipsizedTextView = {2130968648, 2130968746, 2130968747};
    public static final int[] FontableButton = {2130968635, 2130968702, 2130968781};
    public static final int[] FontableTextView = {16843105, 2130968611, 2130968635, 2130968702, 2130968805};
    public static final int[] FontableToggleButton = {2130968635};
    public static final int[] GradientText = {2130968579, 2130968635, 2130968647, 2130968817};
    public static final int[] MarqueeTextView = {2130968617, 2130968698, 2130968725, 2130968749, 2130968753, 2130968767,
            2130968768};
    public static final int[] ShimmerTextView = {2130968782, 2130968791};
}
