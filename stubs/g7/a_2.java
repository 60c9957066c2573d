package g7;

import android.content.Context;

/**
 * Stands in for the Flutter engine's plugin interface, which no registry serves under these
 * names: the engine calls onAttachedToEngine when it registers the plugin and
 * onDetachedFromEngine when it lets it go.
 */
public interface a_2 {

    void onAttachedToEngine(b_2 binding);

    void onDetachedFromEngine(b_2 binding);

    /** The binding that the engine hands to the plugin. */
    class b_2 {
        private final Context applicationContext;
        private final q7.b_2 messenger;

        public b_2(Context applicationContext, q7.b_2 messenger) {
            this.applicationContext = applicationContext;
            this.messenger = messenger;
        }

        /** The application Context. */
        public Context a() {
            return applicationContext;
        }

        /** The engine's messenger. */
        public q7.b_2 b() {
            return messenger;
        }
    }
}
