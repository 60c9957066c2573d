package q7;

/**
 * Stands in for the Flutter engine's method call: the method's name and its arguments.
 */
public final class j_2 {
    public final String a;
    public final Object b;

    public j_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
