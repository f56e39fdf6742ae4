/*
 * Defines the ScreenShape enum and its default ordinal. valueOf(int) maps a stored ordinal back to
 * a constant.
 */
package com.prilanix.watch.face.ksana.shared.communication;

public final class StatusValuesAndDefaults {
    private StatusValuesAndDefaults() {}

    /**
     * UNKNOWN is declared fourth, so this default is 3.
     */
    public static final int WEARABLE_SCREEN_SHAPE_ENUM_ORDINAL_DEFAULT = ScreenShape.UNKNOWN.ordinal();

    public static enum ScreenShape {//0,1,2,3
        ROUND,
        ROUND_CHIN,
        SQUARE,
        UNKNOWN;

        public static ScreenShape valueOf(int value) {
            // Indexes values() directly, so 2 gives SQUARE and any value outside 0–3 throws
            // ArrayIndexOutOfBoundsException. Reordering the constants changes what stored
            // ordinals mean.
            return ScreenShape.values()[value];
        }
    }
}
