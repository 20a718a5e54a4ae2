/*
 * Starts a ReplacementServer on the port of the configured end point and calls the ApiManager
 * singleton against it. The test object registers on EventBus's default bus, so every
 * MsgHiddenLogout increments hiddenLogouts, and the tests read that count right after each call.
 * calls() and FAILED are parallel lists, so index i of one pairs with index i of the other. A last
 * test swaps in a raw HttpServer on the same port to check how answer bodies are parsed.
 */
package com.privitia.smartscheduler.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.models.dto.ContactCountDTO;
import com.privitia.smartscheduler.models.dto.DtoEventLog;
import com.privitia.smartscheduler.models.dto.EventDTO;
import com.privitia.smartscheduler.models.dto.EventListDTO;
import com.privitia.smartscheduler.msgBus.MsgHiddenLogout;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

/** ApiManager's seventeen calls against the replacement server, and how it reads answers and errors. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    final ReplacementServer server = new ReplacementServer();
    Application app;
    int port;
    ApiManager api;
    /**
     * Counts hidden-logout messages; it starts at zero for each test because JUnit makes a new
     * instance for every test.
     */
    int hiddenLogouts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        port = Uri.parse(app.getString(R.string.server_end_point)).getPort();
        server.start(port);
        api = ApiManager.getInstant(app);
        // Registration must happen before any call, or a hidden logout posted during the first
        // call would be missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps earlier test instances from receiving later tests' messages.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void on(MsgHiddenLogout msg) {
        hiddenLogouts++;
    }

    @Test
    public void everyCallReachesTheServerAndAnswersTheCaller() throws Exception {
        String ann = server.issueToken("ann@example.com"), bob = server.issueToken("bob@example.com");
        String id = server.addPendingEvent("bob@example.com", "ann@example.com", new JsonObject());
        // An empty token still gets settings, so this call needs no sign-in.
        assertNotNull(api.GetServerSetting(""));
        assertNotNull(api.GetServerSetting(ann));

        assertEquals(1, api.CountPendingEvents(bob));
        assertEquals(id, api.GetPendingEvents(bob).get(0).ServerId.toString());
        assertTrue(api.AcceptEvent(bob, id));
        // Once the event has been accepted, rejecting the same id fails.
        assertFalse(api.RejectEvent(bob, id));
        EventDTO dto = new EventDTO();
        dto.ServerId = UUID.fromString(id);
        EventListDTO synced = api.SyncEvent(dto, bob);
        assertEquals(dto.ServerId, synced.Event.ServerId);
        assertEquals(1, synced.Events.size());
        assertTrue(api.ActiveEvent(dto.ServerId, true, ann));
        assertTrue(server.event(id).get("IsActived").getAsBoolean());

        ContactCountDTO contact = api.GetContacts(ann).get(0);
        assertEquals("bob@example.com", contact.Email);
        assertEquals(1, contact.Count);
        // Deleting the only contact moves its event into the private count, which goes from 0 to
        // 1.
        assertEquals(0, api.CountPrivateEvent(ann).Count);
        assertTrue(api.DeleteContact(ann, contact.ContactId, contact.Email));
        assertEquals(0, api.GetContacts(ann).size());
        assertEquals(1, api.CountPrivateEvent(ann).Count);
        assertEquals(0L, api.CountSmsTask(ann));

        assertTrue(api.SendEmail(ann, "carl@example.com"));
        assertTrue(api.RegNH("fcm-1", ann));
        assertEquals(Collections.singletonList("fcm-1"), server.fcmTokens("ann@example.com"));
        assertNull(api.Purchase(ann, "order-1", 1, "store-token", "premium"));
        assertNotNull(api.TransferLogs(ann, new DtoEventLog()));
        assertTrue(api.DeleteEvent(ann, id));
        assertNull(server.event(id));
        // Logout itself posts no hidden logout; the now-dead token then fails CountSmsTask with -1
        // and posts one.
        assertTrue(api.Logout(ann));
        assertEquals(0, hiddenLogouts);
        assertEquals(-1L, api.CountSmsTask(ann));
        assertEquals(1, hiddenLogouts);
    }

    /** Every call but GetServerSetting, each with its failure result. */
    List<Callable<Object>> calls(String token) {
        // A random id means each call targets an event that does not exist, so failures come only
        // from the token or the connection.
        UUID id = UUID.randomUUID();
        return Arrays.asList(() -> api.DeleteEvent(token, id.toString()), () -> api.GetPendingEvents(token),
                () -> api.AcceptEvent(token, id.toString()), () -> api.RejectEvent(token, id.toString()),
                () -> api.SendEmail(token, "carl@example.com"), () -> api.CountPendingEvents(token),
                () -> api.RegNH("fcm-1", token), () -> api.SyncEvent(new EventDTO(), token),
                () -> api.ActiveEvent(id, true, token), () -> api.Logout(token), () -> api.GetContacts(token),
                () -> api.DeleteContact(token, id, "carl@example.com"), () -> api.Purchase(token, "o", 1, "t", "d"),
                () -> api.TransferLogs(token, new DtoEventLog()), () -> api.CountPrivateEvent(token),
                () -> api.CountSmsTask(token));
    }

    /**
     * Entry i is the failure result of call i, so both lists must keep the same order and length
     * (16).
     */
    static final List<Object> FAILED = Arrays.asList(false, Collections.emptyList(), false, false, false, 0, false,
            null, false, false, Collections.emptyList(), false, null, null, null, -1L);

    @Test
    public void unauthorizedFromAnyCallFailsAndLogsOutHidden() throws Exception {
        List<Callable<Object>> calls = calls("unknown-token");
        for (int i = 0; i < calls.size(); i++) {
            assertEquals("call " + i, FAILED.get(i), calls.get(i).call());
            // Each unauthorized call posts exactly one hidden logout, so the count after call i is
            // i + 1.
            assertEquals("call " + i, i + 1, hiddenLogouts);
        }
        // GetServerSetting returns null here but posts no hidden logout, so the total stays equal
        // to the number of calls.
        assertNull(api.GetServerSetting("unknown-token"));
        assertEquals(calls.size(), hiddenLogouts);
    }

    /** Without a server, calls fail; all but SendEmail, CountPendingEvents and RegNH rethrow. */
    @Test
    public void connectionErrorsFailOrRethrow() throws Exception {
        // With the server stopped nothing listens on the port, so every call gets a connection
        // error.
        server.stop();
        List<Callable<Object>> calls = calls(server.issueToken("ann@example.com"));
        // Indices 4, 5 and 6 are SendEmail, CountPendingEvents and RegNH, the calls expected to
        // return their failure value instead of throwing.
        List<Integer> swallowed = Arrays.asList(4, 5, 6);
        for (int i = 0; i < calls.size(); i++) {
            try {
                assertEquals("call " + i, FAILED.get(i), calls.get(i).call());
                assertTrue("call " + i, swallowed.contains(i));
            } catch (ConnectException e) {
                assertFalse("call " + i, swallowed.contains(i));
            }
        }
        assertNull(api.GetServerSetting(""));
    }

    @Test
    public void successNeedsTheExactBodyOneAndCountsABareNumber() throws Exception {
        server.stop();
        // A one-element array lets the handler lambda read a body that the test changes between
        // calls.
        String[] answer = new String[1];
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        canned.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent, so the body arrives with no added bytes.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        canned.start();
        try {
            answer[0] = "1";
            assertTrue(api.AcceptEvent("t", "id"));
            // Only the exact body "1" counts as success; a trailing newline, quotes, a leading
            // space, "true" and "0" all fail.
            for (String body : new String[]{"1\n", "\"1\"", " 1", "true", "0"}) {
                answer[0] = body;
                assertFalse(body, api.AcceptEvent("t", "id"));
            }
            answer[0] = "42";
            assertEquals(42, api.CountPendingEvents("t"));
            assertEquals(42L, api.CountSmsTask("t"));
            // A trailing newline makes the number unreadable: CountPendingEvents falls back to 0
            // and CountSmsTask to -1.
            answer[0] = "42\n";
            assertEquals(0, api.CountPendingEvents("t"));
            assertEquals(-1L, api.CountSmsTask("t"));
        } finally {
            // Stops at once with no delay, so the port is free for the next test.
            canned.stop(0);
        }
    }
}
