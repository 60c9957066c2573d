/*
 * Checks each job of channel "pg_lib_tunnel" by sending calls through the stub messenger, exactly
 * as the engine would, and reading back the plugin's answer, the calls it sends toward Dart, and
 * its log lines under tag "demoTunnel". Every test gets a fresh plugin attached in attach(), but
 * the native library's state is shared by the whole process. That is why stopTheLibrary() must run
 * after each test, so that no test starts out logged in or holding connects left by another.
 */
package com.syreto.pglibtunnel.pg_lib_tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briletor.tunnel.android.pgJniTunnel;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The jobs of channel "pg_lib_tunnel", sent as the Flutter engine sends them. */
@RunWith(RobolectricTestRunner.class)
public class PgLibTunnelPluginTest {

    /**
     * A sentinel that no real answer can equal, so call() can tell a notImplemented reply from
     * success(null).
     */
    private static final Object NOT_IMPLEMENTED = new Object();
    /**
     * The event texts expected for device DEV1 and for peer PEER1.
     */
    private static final String SELF = "(Self){_DEV_DEV1@pptun.com}";
    private static final String CONNECT = "(PeerID){PEER1}(ClientAddr){127.0.0.1:9500}";

    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * Every call the plugin sends toward Dart, in the order it was sent; JUnit builds a new
     * instance for each test, so this starts empty each time.
     */
    private final List<MethodCall> toDart = new ArrayList<>();
    private final PgLibTunnelPlugin plugin = new PgLibTunnelPlugin();
    private FlutterPlugin.FlutterPluginBinding binding;

    @Before
    public void attach() {
        messenger.setDartListener((channel, call) -> toDart.add(call));
        binding = new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        plugin.onAttachedToEngine(binding);
    }

    @After
    public void stopTheLibrary() {
        // The library's state lives as long as the process.
        pgJniTunnel.Stop();
    }

    /**
     * Sends one call and returns what the plugin answered: the success value, NOT_IMPLEMENTED, or
     * null if it had not answered by the time the looper went idle.
     */
    private Object call(String method, String argument) {
        // A one-element array, because the anonymous Result can only capture effectively final
        // locals.
        Object[] answer = new Object[1];
        messenger.send("pg_lib_tunnel", new MethodCall(method, argument), new MethodChannel.Result() {
            public void success(Object result) {
                answer[0] = result;
            }

            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        // Lets anything the plugin posted to the main looper run before answer[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /**
     * Flattens each recorded call to "method arguments"; a map argument prints through its
     * toString, as in "tunnelCallback {2=...}".
     */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (MethodCall call : toDart) {
            events.add(call.method + " " + call.arguments);
        }
        return events;
    }

    /**
     * True only when some log message on the tag matches the text exactly.
     */
    private boolean alerted(String text) {
        return ShadowLog.getLogsForTag("demoTunnel").stream().anyMatch(item -> item.msg.equals(text));
    }

    @Test
    public void attachSetsTheHandlerAndDetachClearsIt() {
        assertNotSame(NOT_IMPLEMENTED, call("getPlatformVersion", ""));
        plugin.onDetachedFromEngine(binding);
        // Detaching clears the channel's handler, so the stub messenger answers notImplemented
        // itself.
        assertSame(NOT_IMPLEMENTED, call("getPlatformVersion", ""));
    }

    @Test
    public void platformVersion() {
        assertEquals("Android 15", call("getPlatformVersion", ""));
    }

    @Test
    public void tunnelStartLogsInWithTheAccountCodeConfig() {
        // The padded " DEV1 " still logs in as DEV1, so the argument is trimmed before it is used.
        assertEquals(0, call("tunnelStart", " DEV1 "));
        assertEquals(Arrays.asList("tunnelCallback {2=" + SELF + "}"), events());
    }

    @Test
    public void tunnelStartWithAnEmptyDeviceIdAlertsAndDoesNotStart() {
        // A lone space trims to an empty id: the answer is -1, an alert is logged, the status
        // stays logged out and no event reaches Dart.
        assertEquals(-1, call("tunnelStart", " "));
        assertTrue(alerted("Error: Local device id is empty"));
        assertEquals(pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED, call("getLoginStatus", ""));
        assertEquals(Collections.emptyList(), events());
    }

    @Test
    public void loginNowLogsInAgain() {
        call("tunnelStart", "DEV1");
        assertEquals("LoginNow", call("loginNow", ""));
        // Two identical login events arrive, one from tunnelStart and one from loginNow.
        assertEquals(Collections.nCopies(2, "tunnelCallback {2=" + SELF + "}"), events());
    }

    @Test
    public void loginNowBeforeTheStartAlertsTheNativeError() {
        assertEquals("LoginNow", call("loginNow", ""));
        // The answer is "LoginNow" even when the native call fails; the error shows only in the
        // log.
        assertTrue(alerted("Error: Control, iError=" + pgJniTunnel.PG_TUNNEL_ERROR_BADSTATUS));
    }

    @Test
    public void loginStatusFollowsStartAndStop() {
        assertEquals(pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED, call("getLoginStatus", ""));
        call("tunnelStart", "DEV1");
        assertEquals(pgJniTunnel.PG_TUNNEL_STA_LOGIN_SUCCESS, call("getLoginStatus", ""));
    }

    @Test
    public void connectAddAddsTheConnect() {
        call("tunnelStart", "DEV1");
        assertEquals(0, call("connectAdd", "PEER1"));
        // Index 0 holds the login event from tunnelStart, so the connect event comes next.
        assertEquals("tunnelCallback {8=" + CONNECT + "}", events().get(1));
    }

    @Test
    public void connectAddAnswersTheNativeErrorAndMinusOneForAnEmptyPeer() {
        // Before any login, the native error code itself is the answer; -1 is only given for an
        // empty peer id.
        assertEquals(pgJniTunnel.PG_TUNNEL_ERROR_NOLOGIN, call("connectAdd", "PEER1"));
        call("tunnelStart", "DEV1");
        assertEquals(-1, call("connectAdd", " "));
        assertTrue(alerted("Error: Remote device id is empty"));
    }

    @Test
    public void peerInfoGetGivesThePeersInfo() {
        call("tunnelStart", "DEV1");
        call("connectAdd", "PEER1");
        // The answer is "peerInfoGet: " followed by the native text, whose fields are separated by
        // CRLF.
        assertEquals("peerInfoGet: PeerInfoGet: \r\nPeerID=PEER1\r\nType=129\r\n"
                + "AddrLocal=127.0.0.1:9500\r\nAddrRemote=127.0.0.1:8081\r\n"
                + "TunnelLocal=127.0.0.1:9500\r\nTunnelRemote=127.0.0.1:8081\r\nPrivateRemote=",
                call("peerInfoGet", "PEER1"));
    }

    @Test
    public void peerFieldsGiveOneFieldEach() {
        call("tunnelStart", "DEV1");
        call("connectAdd", "PEER1");
        // getType answers the connect type as a decimal string, not as a number.
        assertEquals(String.valueOf(pgJniTunnel.PG_TUNNEL_CNNT_Local), call("getType", "PEER1"));
        assertEquals("127.0.0.1:9500", call("getLocalIp", "PEER1"));
        assertEquals("127.0.0.1:8081", call("getRemoteIp", "PEER1"));
        assertEquals("127.0.0.1:9500", call("getAddrLocal", "PEER1"));
        assertEquals("127.0.0.1:8081", call("getAddrRemote", "PEER1"));
    }

    @Test
    public void anUnknownPeerGivesItsIdBack() {
        // For a peer with no connect, the answer falls back to the trimmed id, both with and
        // without the prefix.
        assertEquals("peerInfoGet: NOPE", call("peerInfoGet", " NOPE "));
        assertEquals("NOPE", call("getType", "NOPE"));
    }

    @Test
    public void connectDeleteDeletesTheConnect() {
        call("tunnelStart", "DEV1");
        call("connectAdd", "PEER1");
        assertEquals("ConnectDelete!", call("connectDelete", "PEER1"));
        // Index 2 comes after the login event (0) and the connect-add event (1).
        assertEquals("tunnelCallback {9=" + CONNECT + "}", events().get(2));
        // Once deleted, the peer answers like an unknown one.
        assertEquals("peerInfoGet: PEER1", call("peerInfoGet", "PEER1"));
    }

    @Test
    public void connectDeleteAlertsAnEmptyPeerAndNothingToDelete() {
        // The answer stays "ConnectDelete!" whether or not the delete worked; only the log tells
        // the two apart.
        assertEquals("ConnectDelete!", call("connectDelete", ""));
        assertTrue(alerted("Error: Remote device id is empty"));
        assertEquals("ConnectDelete!", call("connectDelete", "PEER1"));
        // This message carries its own "demoTunnel: " prefix inside the text, on top of the tag.
        assertTrue(alerted("demoTunnel: ConnectLocalDelete, iError=" + pgJniTunnel.PG_TUNNEL_ERROR_NOEXIST));
    }

    @Test
    public void tunnelStopLogsOut() {
        call("tunnelStart", "DEV1");
        assertEquals("TunnelStop!", call("tunnelStop", ""));
        assertEquals(pgJniTunnel.PG_TUNNEL_STA_LOGIN_LOGOUTED, call("getLoginStatus", ""));
        assertEquals("tunnelCallback {3=" + SELF + "}", events().get(1));
    }

    @Test
    public void eventsReachDartAsOneEntryMaps() {
        call("tunnelStart", "DEV1");
        assertEquals("tunnelCallback", toDart.get(0).method);
        // The event arrives as a one-entry map from the event code to its text.
        assertEquals(Collections.singletonMap(pgJniTunnel.PG_TUNNEL_EVENT_LOGIN, SELF), toDart.get(0).arguments);
    }

    @Test
    public void anyOtherMethodIsNotImplemented() {
        assertSame(NOT_IMPLEMENTED, call("noSuchMethod", ""));
    }
}
