package q7;

/**
 * Stands in for the Flutter engine's method channel: a name on the engine's messenger.
 */
public class k_2 {
    private final b_2 messenger;
    private final String name;

    public k_2(b_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler of this channel's calls from the Dart side, or clears it with null. */
    public void e(c_2 handler) {
        messenger.setHandler(name, handler);
    }

    /** Sends a call to the Dart side. */
    public void c(String method, Object arguments) {
        messenger.sendToDart(name, new j_2(method, arguments));
    }

    /** Handles the calls from the Dart side. */
    public interface c_2 {
        void onMethodCall(j_2 call, d_2 result);
    }

    /** The answer to one call. */
    public interface d_2 {
        /** Success, with the result. */
        void a(Object result);

        /** The method is not implemented. */
        void c();
    }
}
