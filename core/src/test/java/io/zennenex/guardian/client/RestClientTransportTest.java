/*
 * Runs RestClient against scripted peers on localhost. Each peer reads the request headers, then
 * answers each accepted connection with the next canned HTTP response or closes it without a word.
 * The tests check failover past a refused port and a retry on the same server after a dropped
 * response. They also check the error codes for unreachable servers, a relative path and HTTP
 * error statuses, and that two concurrent SPNEGO logins share one login that fails over. Ports
 * from closedPort were free a moment ago, so connecting to them is refused.
 */
package io.zennenex.guardian.client;

import static org.junit.Assert.*;

import io.zennenex.guardian.client.impl.auth.SpnegoAuthenticator;
import io.zennenex.guardian.client.impl.rest.RestClient;
import io.zennenex.guardian.com.fasterxml.jackson.core.type.TypeReference;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.org.apache.http.cookie.Cookie;
import io.zennenex.guardian.org.apache.http.impl.cookie.BasicClientCookie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * RestClient's failover, its retry of a dropped response and its mapping of server errors, against
 * a peer on localhost that answers each connection with the next scripted reply.
 */
public class RestClientTransportTest {

    static final String DROP = "drop";

    /**
     * The thread serves exactly as many connections as there are replies and ends on the first
     * exception, for example when the test closes the ServerSocket. It is a daemon, so an unused
     * script does not keep the JVM alive.
     */
    static ServerSocket peer(AtomicInteger connections, String... replies) throws Exception {
        ServerSocket server = new ServerSocket(0);
        LinkedList<String> script = new LinkedList<>(Arrays.asList(replies));
        Thread thread = new Thread(() -> {
            while (!script.isEmpty()) {
                try (Socket socket = server.accept()) {
                    connections.incrementAndGet();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reading stops at the blank line that ends the headers; any request body
                    // would stay unread.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // request headers; the tests send no body
                    }
                    String reply = script.poll();
                    // DROP closes the socket without writing, so the client sees a connection with
                    // no response.
                    if (!DROP.equals(reply)) {
                        OutputStream out = socket.getOutputStream();
                        out.write(reply.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /**
     * Content-Length uses String.length, which equals the byte count only for ASCII bodies, as
     * every body here is. Connection: close keeps the client from reusing the socket, so each
     * attempt is a new connection that the peer counts.
     */
    static String reply(int status, String body) {
        return "HTTP/1.1 " + status + " X\r\nConnection: close\r\nContent-Type: application/json\r\nContent-Length: "
                + body.length() + "\r\n\r\n" + body;
    }

    static RestClient client(int... ports) {
        String[] urls = Arrays.stream(ports).mapToObj(p -> "http://localhost:" + p).toArray(String[]::new);
        return new RestClient(Arrays.asList(urls), 2000, 2000, 2000L, 2, 4, 1000L);
    }

    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * fail() throws an AssertionError, which this catch does not take; the return 0 only satisfies
     * the compiler. The result is the code carried by the GuardianClientException.
     */
    static int errorCode(String reply) throws Exception {
        try (ServerSocket server = peer(new AtomicInteger(), reply)) {
            client(server.getLocalPort()).get("/x", new TypeReference<Boolean>() { });
            fail();
            return 0;
        } catch (GuardianClientException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void failsOverToTheNextServerAndRetriesADroppedResponseOnTheSameOne() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket server = peer(connections, DROP, reply(200, "true"))) {
            // The first url refuses the connection, so the client moves to the second. There the
            // first connection is dropped and retried on the same server, so the peer counts
            // exactly 2 connections.
            assertTrue(client(closedPort(), server.getLocalPort()).get("/x", new TypeReference<Boolean>() { }));
            assertEquals(2, connections.get());
        }
        try {
            client(closedPort(), closedPort()).post("/x");
            fail();
        } catch (GuardianClientException e) {
            // When every server refuses, the error code is 61000.
            assertEquals(61000, e.getErrorCode());
        }
        try {
            client(closedPort()).get("relative", new TypeReference<Boolean>() { });
            fail();
        } catch (GuardianClientException e) {
            // A path without a leading slash gives 55001.
            assertEquals(55001, e.getErrorCode());
        }
    }

    @Test
    public void serverErrorsBecomeTheirCodes() throws Exception {
        // 302, 401 and 403 come back as their own status numbers, even with a plain-text body. A
        // 500 whose body is not JSON gives 61010, and a JSON body's returnCode is passed through
        // as the code.
        assertEquals(302, errorCode(reply(302, "")));
        assertEquals(401, errorCode(reply(401, "")));
        assertEquals(403, errorCode(reply(403, "denied")));
        assertEquals(61010, errorCode(reply(500, "not json")));
        assertEquals(40400, errorCode(reply(404, "{\"returnCode\":40400,\"errorMessage\":\"no such user\"}")));
    }

    @Test
    public void concurrentSpnegoCallersWaitForOneLoginThatFailsOver() throws Exception {
        AtomicInteger logins = new AtomicInteger();
        // Nothing listens on port 1 here, which does not matter: the overridden sequence never
        // connects. It fails for any url not ending in ":1", so the first url fails and the second
        // succeeds.
        RestClient client = client(closedPort(), 1);
        client.setSpnegoAuthenticator(new SpnegoAuthenticator(null, 0, 0) {
            @Override
            public List<Cookie> doSpnegoSequence(String baseUrl) throws IOException {
                logins.incrementAndGet();
                if (!baseUrl.endsWith(":1")) {
                    throw new IOException("no answer from " + baseUrl);
                }
                try {
                    // The sleep keeps the login in progress when the main thread calls loginSpnego
                    // 100 ms after the other thread started.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return Collections.singletonList(new BasicClientCookie("hadoop.auth", "session-1"));
            }
        });
        Thread other = new Thread(() -> {
            try {
                client.loginSpnego();
            } catch (GuardianClientException e) {
                throw new IllegalStateException(e);
            }
        });
        other.start();
        Thread.sleep(100);
        client.loginSpnego();
        other.join();
        // Two logins means one failed attempt at the refused port and one success at ":1". The
        // second caller started none of its own, yet the client holds the session cookie.
        assertEquals(2, logins.get());
        assertEquals("session-1", client.getCookie("hadoop.auth"));
    }
}
