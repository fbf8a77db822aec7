/*
 * Immutable PlayerValue wrapping one long, compared and hashed by that number alone; for example
 * new Duration(1500) equals another Duration(1500) and prints as Duration(d=1500).
 */
package app.gallery.host;

public final class Duration implements PlayerValue {
    public final long value;

    public Duration(final long value) {
        this.value = value;
    }

    @Override
    public final boolean equals(final Object o) {
        return this == o || (o instanceof Duration && this.value == ((Duration)o).value);
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("Duration(d=");
        sb.append(this.value);
        sb.append(")");
        return sb.toString();
    }
}
