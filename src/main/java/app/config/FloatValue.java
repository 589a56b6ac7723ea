/*
 * Immutable float holder whose builder starts at 0.5.
 */
package app.config;

import app.util.HashCodes;

public class FloatValue {
    private final float value;

    private FloatValue(float value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof FloatValue)) return false;
        FloatValue other = (FloatValue) o;
        // Compares with ==, so a NaN value equals only the same instance, while 0.0 equals -0.0.
        return this.value == other.value;
    }

    @Override
    public int hashCode() {
        return HashCodes.hashOf(value);
    }

    public static class FloatValueBuilder {
        private float value = 0.5f;

        public FloatValue build() {
            return new FloatValue(value);
        }
    }
}
