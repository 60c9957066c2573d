package com.syreto.pglibtunnel.pg_lib_tunnel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import g7.a_2;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import q7.b_2;
import q7.j_2;
import q7.k_2;

/**
 * The start: does the Flutter engine's part. It attaches the plugin, sends on "pg_lib_tunnel"
 * each call of the file that -Dcalls names (the method's name, then after a space its argument),
 * prints each answer and each call that the plugin sends to the Dart side, then detaches it.
 * Run with: mvn -q test -Dtest=PgLibTunnelExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class PgLibTunnelExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        b_2 messenger = new b_2();
        messenger.setDartListener((channel, call) -> System.out.println("<- " + call.a + " " + call.b));
        a_2.b_2 binding = new a_2.b_2(RuntimeEnvironment.getApplication(), messenger);
        PgLibTunnelPlugin plugin = new PgLibTunnelPlugin();
        plugin.onAttachedToEngine(binding);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String argument = space < 0 ? "" : line.substring(space + 1);
            System.out.println("call " + line);
            messenger.send("pg_lib_tunnel", new j_2(method, argument), new k_2.d_2() {
                public void a(Object result) {
                    System.out.println("-> " + result);
                }

                public void c() {
                    System.out.println("-> not implemented");
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
        }
        plugin.onDetachedFromEngine(binding);
    }
}
