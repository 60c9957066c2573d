/*
 * Unlike Flutter's BinaryMessenger, an interface that passes encoded ByteBuffers, this class hands
 * MethodCall objects straight to the handler on the caller's thread.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the Flutter engine's messenger: routes each call from the Dart side to the
 * handler set for its channel name, and hands the calls that the Android side sends to whatever
 * listens on the Dart side.
 */
public class BinaryMessenger {

    /** What listens on the Dart side. */
    public interface DartListener {
        void onCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        if (dartListener != null) {
            dartListener.onCall(channel, call);
        }
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
    }

    /** A call from the Dart side; not implemented when no handler is set on its channel. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
