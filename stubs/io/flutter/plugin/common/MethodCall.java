/*
 * Unlike Flutter's, this has no argument(key) or arguments() helpers.
 */
package io.flutter.plugin.common;

/**
 * Stands in for the Flutter engine's method call: the method's name and its arguments.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
