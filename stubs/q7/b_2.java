package q7;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Flutter engine's messenger: routes each call from the Dart side to the
 * handler set for its channel name, and hands the calls that the Android side sends to whatever
 * listens on the Dart side.
 */
public class b_2 {

    /** What listens on the Dart side. */
    public interface DartListener {
        void onCall(String channel, j_2 call);
    }

    private final Map<String, k_2.c_2> handlers = new HashMap<>();
    private DartListener dartListener;

    void setHandler(String channel, k_2.c_2 handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, j_2 call) {
        if (dartListener != null) {
            dartListener.onCall(channel, call);
        }
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** A call from the Dart side; not implemented when no handler is set on its channel. */
    public void send(String channel, j_2 call, k_2.d_2 result) {
        k_2.c_2 handler = handlers.get(channel);
        if (handler == null) {
            result.c();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
