package app.gallery.host;

/**
 * Observer wrapper whose equality and hash depend only on the wrapped function. A new wrapper
 * around the same function therefore removes the one registered earlier.
 */
public final class FunctionObserver implements androidx.lifecycle.B_2 {
    public final d4.l_2 function;

    public FunctionObserver(final PhotoLoader function) {
        e4.g_2.e(function, "function");
        super();
        this.function = function;
    }

    @Override
    public final void a(final Object o) {
        this.function.a(o);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean isObserver = o instanceof androidx.lifecycle.B_2;
        boolean result = false;
        if (isObserver && o instanceof FunctionObserver) {
            final d4.l_2 otherFunction = ((FunctionObserver) o).function;
            result = e4.g_2.a(this.function, otherFunction);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
