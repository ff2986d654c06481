package b.b.b;

/**
 * Stand-in for the app's short-named callback types: the shapes of xUtils 3's Callback
 * (Cancelable, CancelledException, CommonCallback).
 */
public final class a_2 {

    /** A request that can be cancelled. */
    public interface c {
        void b();
    }

    /** The request was cancelled. */
    public static class d extends RuntimeException {
        public d(String message) {
            super(message);
        }
    }

    /** Result callback: a(T) success, a(Throwable, boolean) error, a(d) cancelled, a() finished, always last. */
    public interface e<T> {
        void a(T result);

        void a(Throwable ex, boolean isOnCallback);

        void a(d cex);

        void a();
    }
}
