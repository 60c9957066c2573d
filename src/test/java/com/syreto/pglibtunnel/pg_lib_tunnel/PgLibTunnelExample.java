/*
 * Drives the plugin from a text file as the Flutter engine would. Each non-blank line of the file
 * named by the calls property is split at its first space into a method name and a string
 * argument, then sent on channel "pg_lib_tunnel"; the answer prints after "->", and calls the
 * plugin makes toward Dart print after "<-". Attaching has to come before the first send: until
 * then the messenger has no handler for the channel, so every call would answer not implemented.
 * The main looper is idled after each send, so output keeps the order of the file.
 */
package com.syreto.pglibtunnel.pg_lib_tunnel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
        // Sends Robolectric's captured android.util.Log output to the console, so the plugin's log
        // lines appear among the answers.
        ShadowLog.stream = System.out;
        BinaryMessenger messenger = new BinaryMessenger();
        messenger.setDartListener((channel, call) -> System.out.println("<- " + call.method + " " + call.arguments));
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        PgLibTunnelPlugin plugin = new PgLibTunnelPlugin();
        plugin.onAttachedToEngine(binding);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            // Only the first space splits: "connectAdd PEER1" gives method connectAdd and argument
            // "PEER1", "a b c" gives argument "b c", and a line with no space, such as
            // "tunnelStop", gives an empty argument rather than null.
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            String argument = space < 0 ? "" : line.substring(space + 1);
            System.out.println("call " + line);
            messenger.send("pg_lib_tunnel", new MethodCall(method, argument), new MethodChannel.Result() {
                public void success(Object result) {
                    System.out.println("-> " + result);
                }

                public void notImplemented() {
                    System.out.println("-> not implemented");
                }
            });
            // Runs any tasks posted to the main looper before the next line is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
        plugin.onDetachedFromEngine(binding);
    }
}
