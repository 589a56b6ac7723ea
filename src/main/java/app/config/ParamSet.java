/*
 * Immutable scale, enabled flag and count, with a builder defaulting to scale 0.5, disabled and
 * count 0.
 */
package app.config;

import app.util.HashCodes;

public class ParamSet {
    private final float scale;
    private final boolean enabled;
    private final int count;

    private ParamSet(float scale, boolean enabled, int count) {
        this.scale = scale;
        this.enabled = enabled;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ParamSet)) return false;
        ParamSet other = (ParamSet) o;
        // Float.compare treats NaN as equal to NaN but 0.0 and -0.0 as different, unlike a plain
        // == check.
        return Float.compare(this.scale, other.scale) == 0 &&
               this.enabled == other.enabled &&
               this.count == other.count;
    }

    @Override
    public int hashCode() {
        return HashCodes.hashOf(scale, enabled, count);
    }

    public static class ParamSetBuilder {
        private float scale = 0.5f;
        private int count = 0;
        private boolean enabled = false;

        public ParamSet build() {
            return new ParamSet(scale, enabled, count);
        }
    }
}
