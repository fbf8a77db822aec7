package app.gallery.host;

import app.messages.codec.GalleryItem;

/**
 * One callback class with two behaviours chosen by which. 0 takes the atIndex reply from
 * GalleryAdapter.c. Any other value takes a page number from pageChangeLiveData.
 */
public final class PhotoLoader implements d4.l_2 {
    public final int which;
    public final PageViewHolder holder;

    public PhotoLoader(
            final PageViewHolder holder,
            final int which) {
        this.which = which;
        this.holder = holder;
    }

    @Override
    public final Object a(final Object o) {
        final R3.g_2 unit = R3.g_2.a;
        final PageViewHolder holder = this.holder;
        switch (this.which) {
            case 0:
                {
                    // Result of the item lookup: store it and load its image
                    Object value = ((R3.d_2) o).s;
                    // A failure result becomes null here, so a failed lookup reaches the non-null
                    // check as null and never reaches the cast.
                    if (value instanceof R3.c_2) {
                        value = null;
                    }
                    e4.g_2.b(value);
                    final GalleryItem item = (GalleryItem) value;
                    holder.getClass();
                    holder.currentMedia.h(item);
                    final o2.d_2 imageView = holder.imageView;
                    e4.g_2.d(imageView, "imageView");
                    final V1.o_2 imageLoader = V1.B_2.a(imageView.getContext());
                    final f2.e_2 requestBuilder = new f2.e_2(imageView.getContext());
                    requestBuilder.c = item.source;
                    final Q.k unusedDefault = f2.j.a;
                    requestBuilder.d = new h2.a_2(imageView);
                    final long id = item.id;
                    // Request keys come from the item id. For example, id 42 gives "full_42" and
                    // "thumbnail_42", so items with the same id share the same keys.
                    requestBuilder.f_2 = "full_" + id;
                    final String thumbnailKey = "thumbnail_" + id;
                    // thumbnailKey is never null, so this always takes the first branch.
                    requestBuilder.r = thumbnailKey != null ? new e2.c_2(thumbnailKey) : null;
                    final f2.h_2 request = requestBuilder.a();
                    final V1.x_2 realLoader = (V1.x_2) imageLoader;
                    final V1.s_2 execution = new V1.s_2(null, realLoader, request);
                    V1.p_2.d(request, o4.x_2.b(realLoader.b, null, execution, 3));
                    return unit;
                }
            default:
                {
                    // Page change: handle the newly selected page in a coroutine
                    final int page = (Integer) o;
                    final v4.e_2 dispatcher = o4.F_2.a;
                    o4.x_2.o(o4.x_2.a(t4.n_2.a), null, new PageSelectedCoroutine(holder, page, null), 3);
                    return unit;
                }
        }
    }
}
