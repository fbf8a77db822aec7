/*
 * Adapts a PhotoLoader to a LiveData observer that passes each change to the function. Two
 * wrappers are equal exactly when they hold equal functions, and PhotoLoader does not override
 * equals, so they must hold the same instance. This lets a fresh wrapper find and remove one
 * registered earlier, and hashCode follows the function to stay consistent with equals.
 */
package app.gallery.host;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FunctionObserver implements androidx.lifecycle.Observer {
    public final Function1 function;

    public FunctionObserver(final PhotoLoader function) {
        super();
        Intrinsics.checkNotNullParameter(function, "function");
        this.function = function;
    }

    @Override
    public final void onChanged(final Object value) {
        this.function.invoke(value);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean isObserver = o instanceof androidx.lifecycle.Observer;
        boolean result = false;
        if (isObserver && o instanceof FunctionObserver) {
            final Function1 otherFunction = ((FunctionObserver) o).function;
            result = Intrinsics.areEqual(this.function, otherFunction);
        }
        return result;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }
}
