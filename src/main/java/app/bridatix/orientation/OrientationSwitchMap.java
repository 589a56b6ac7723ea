/*
 * Holds a table, indexed by each Rotation constant's ordinal, that gives 1 for ROTATION_90, 2 for
 * ROTATION_180, 3 for ROTATION_270 and 4 for NORMAL, so a switch can branch on these small
 * numbers.
 */
package app.bridatix.orientation;

import com.lansosdk.LanSongFilter.Rotation;

/**
 * Maps rotation constants to the case indices used by switches over them.
 */
final class OrientationSwitchMap {
    static final int[] $SwitchMap$com$lansosdk$LanSongFilter$Rotation = new int[Rotation.values().length];

    static {
        // Each store sits in its own try, so a constant absent at run time is skipped and its slot
        // stays 0.
        try {
            $SwitchMap$com$lansosdk$LanSongFilter$Rotation[Rotation.ROTATION_90.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lansosdk$LanSongFilter$Rotation[Rotation.ROTATION_180.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lansosdk$LanSongFilter$Rotation[Rotation.ROTATION_270.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$lansosdk$LanSongFilter$Rotation[Rotation.NORMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
