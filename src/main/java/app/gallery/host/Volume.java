/*
 * Immutable PlayerValue holding a nullable Double, compared with null-safe equality and hashed to
 * 0 when null; Volume(null) prints as Volume(v=null).
 */
package app.gallery.host;

import kotlin.jvm.internal.Intrinsics;

public final class Volume implements PlayerValue {
    public final Double value;

    public Volume(final Double value) {
        this.value = value;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Volume)) {
            return false;
        }
        final Volume volume = (Volume)o;
        // Null-safe comparison: two nulls are equal, and because Double.equals is used, NaN equals
        // NaN while 0.0 and -0.0 differ.
        return Intrinsics.areEqual(this.value, volume.value);
    }

    @Override
    public final int hashCode() {
        final Double value = this.value;
        int hashCode;
        if (value == null) {
            hashCode = 0;
        } else {
            hashCode = value.hashCode();
        }
        return hashCode;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Volume(v=");
        sb.append(this.value);
        sb.append(")");
        return sb.toString();
    }
}
