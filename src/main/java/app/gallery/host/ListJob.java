package app.gallery.host;

import app.host.QueryRequest;
import app.messages.codec.DirectoryFile;
import app.messages.codec.RepliesKt;
import app.messages.codec.ReplyContext;
import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Coroutine body of the Request API's list call: reads the media-store files behind the content
 * uris in items, through the request's context, and answers the deferred reply with them (the
 * uris the media store does not know are left out), or with the error.
 */
public final class ListJob extends kotlin.coroutines.jvm.internal.SuspendLambda
        implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final List<String> items;
    public final QueryRequest request;
    public final ReplyContext replyContext;

    @SuppressWarnings("unchecked")
    public ListJob(
            final List<String> items,
            final QueryRequest request,
            final ReplyContext replyContext,
            final Continuation<?> continuation) {
        super(2, (Continuation<Object>) continuation);
        this.items = items;
        this.request = request;
        this.replyContext = replyContext;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final Continuation<Unit> create(final Object value, final Continuation<?> completion) {
        return (Continuation) new ListJob(this.items, this.request, this.replyContext, completion);
    }

    @Override
    public final Object invoke(final Object scope, final Object completion) {
        return ((ListJob) (Object) create(scope, (Continuation<?>) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        ResultKt.throwOnFailure(result);
        Object reply;
        try {
            final List<DirectoryFile> files = new FilesService(this.request.context).byUris(this.items);
            reply = RepliesKt.wrapResult(files);
        } catch (final Exception e) {
            reply = RepliesKt.wrapError(e);
        }
        this.replyContext.getCallback().reply(reply);
        return Unit.INSTANCE;
    }
}
