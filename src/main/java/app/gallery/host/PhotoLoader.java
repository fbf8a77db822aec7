package app.gallery.host;

import android.widget.ImageView;

import app.messages.codec.GalleryItem;

import coil3.ImageLoader;
import coil3.SingletonImageLoader;
import coil3.memory.MemoryCache;
import coil3.request.ImageRequest;
import coil3.request.ImageRequests_androidKt;

import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * One callback class with two behaviours chosen by which. 0 takes the atIndex reply from
 * GalleryAdapter.onBindViewHolder. Any other value takes a page number from pageChangeLiveData.
 */
public final class PhotoLoader implements Function1 {
    public final int which;
    public final PageViewHolder holder;

    public PhotoLoader(
            final PageViewHolder holder,
            final int which) {
        this.which = which;
        this.holder = holder;
    }

    @Override
    public final Object invoke(final Object input) {
        final Unit unit = Unit.INSTANCE;
        final PageViewHolder holder = this.holder;
        switch (this.which) {
            case 0:
                {
                    // Result of the item lookup: store it and load its image
                    Object value = Results.getOrNull(input);
                    // A failure result becomes null here, so a failed lookup reaches the non-null
                    // check as null and returns, leaving the page empty; it never reaches the cast.
                    if (value == null) {
                        return unit;
                    }
                    final GalleryItem item = (GalleryItem) value;
                    holder.currentMedia.setValue(item);
                    final ImageView imageView = holder.imageView;
                    Intrinsics.checkNotNullExpressionValue(imageView, "imageView");
                    final ImageLoader imageLoader = SingletonImageLoader.get(imageView.getContext());
                    final ImageRequest.Builder requestBuilder = new ImageRequest.Builder(imageView.getContext());
                    requestBuilder.data(item.source);
                    ImageRequests_androidKt.target(requestBuilder, imageView);
                    final long id = item.id;
                    // Request keys come from the item id. For example, id 42 gives "full_42" and
                    // "thumbnail_42", so items with the same id share the same keys.
                    requestBuilder.memoryCacheKey("full_" + id);
                    final String thumbnailKey = "thumbnail_" + id;
                    // thumbnailKey is never null, so this always takes the first branch.
                    requestBuilder.placeholderMemoryCacheKey(thumbnailKey != null ? new MemoryCache.Key(thumbnailKey, MapsKt.emptyMap()) : null);
                    final ImageRequest request = requestBuilder.build();
                    imageLoader.enqueue(request);
                    return unit;
                }
            default:
                {
                    // Page change: handle the newly selected page in a coroutine
                    final int page = (Integer) input;
                    final MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(dispatcher), EmptyCoroutineContext.INSTANCE,
                            CoroutineStart.DEFAULT, new PlayerViewUpdater(holder, page, null));
                    return unit;
                }
        }
    }
}
