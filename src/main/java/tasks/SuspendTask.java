package tasks;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Base of the Java coroutine bodies: a Kotlin continuation whose subclasses give
 * create(completion, value) (the order the bodies use) and invokeSuspend. Launched as a
 * suspend block, it runs and resumes like a Kotlin suspend lambda.
 */
public abstract class SuspendTask extends ContinuationImpl {
    public final int arity;

    public SuspendTask(int arity, Continuation continuation) {
        super(continuation);
        this.arity = arity;
    }

    public abstract Continuation create(Continuation continuation, Object value);

    @Override
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return create(completion, value);
    }
}
