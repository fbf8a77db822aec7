package app.gallery.host;

/**
 * Coroutine body that moves the pager to the given page.
 */
public final class SeekContinuation extends W3.h_2 implements d4.p_2 {

    public final GalleryPlatformView host;
    public final long position;

    public SeekContinuation(GalleryPlatformView GalleryPlatformView, long j, U3.d_2 continuation) {
        super(2, continuation);
        this.host = GalleryPlatformView;
        this.position = j;
    }

    @Override
    public final U3.d_2 i(U3.d_2 continuation, Object obj) {
        return new SeekContinuation(this.host, this.position, continuation);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        return ((SeekContinuation) i((U3.d_2) obj2, (o4.u_2) obj)).k(R3.g_2.a);
    }

    @Override
    public final Object k(Object obj) {
        a.a_2.H(obj);
        K1.p_2 pager = this.host.pager;
        // With no pager attached, the request is dropped.
        if (pager != null) {
            // The long position is narrowed to int. Values beyond int range wrap.
            pager.b((int) this.position, false);
        }
        return R3.g_2.a;
    }
}
