/*
 * Starts a local HTTP server that always reports the same policy update time and fails the first
 * request for statements, then runs a policy engine against it to show that the engine keeps
 * fetching until it has the statements. The handler counts statement fetches so that only the
 * second and later fetches succeed. The test then polls checkPolicy until alice may read or about
 * five seconds pass.
 */
package io.zennenex.guardian.abac;

import static org.junit.Assert.assertEquals;

import io.zennenex.guardian.abac.core.engine.IPolicyEngine;
import io.zennenex.guardian.abac.core.engine.PolicyEngineFactory;
import io.zennenex.guardian.com.fasterxml.jackson.databind.ObjectMapper;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.model.v2.ActionContainerVo;
import io.zennenex.guardian.common.model.v2.NodeVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;
import io.zennenex.guardian.common.model.v2.PrincipalContainerVo;
import io.zennenex.guardian.common.model.v2.ResourceVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The engine's refresh against a server on localhost whose policy update time never changes.
 */
public class PolicyEngineRefreshTest {

    @Test
    public void aFailedFirstFetchIsRetriedThoughTheUpdateTimeStaysTheSame() throws Exception {
        // The server will offer only this one ALLOW statement, which grants read to user alice and
        // has no resources or conditions.
        StatementVo statement = new StatementVo();
        statement.setId(1);
        statement.setEffect("ALLOW");
        statement.setActions(Collections.singletonList(new ActionContainerVo("read", false)));
        statement.setUsers(Collections.singletonList(new PrincipalContainerVo("alice", false)));
        // Serialized once as a JSON list and served unchanged from the second fetch on.
        String statements = new ObjectMapper().writeValueAsString(Collections.singletonList(statement));
        AtomicInteger fetches = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back below to build the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The update time is always 1000, so a changed time can never trigger a retry; the
            // statements path succeeds only once the counter passes 1, so the first fetch fails.
            String body = path.equals("/policy-update-time") ? "1000"
                    : path.equals("/statements") && fetches.incrementAndGet() > 1 ? statements : null;
            // A null body marks failure and is sent as failed with status 500, which also covers
            // any other path.
            byte[] bytes = (body == null ? "failed" : body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            GuardianConfiguration conf = new GuardianConfiguration();
            // Points the client at the port the local server was given.
            conf.set(GuardianVars.GUARDIAN_SERVER_ADDRESS.varname, "localhost:" + server.getAddress().getPort());
            conf.set(GuardianVars.GUARDIAN_CLIENT_COMPONENT.varname, "hdfs");
            // A short update period makes the refresh run repeatedly while the loop below waits.
            conf.setLong(GuardianVars.GUARDIAN_CLIENT_CACHE_UPDATE_PERIOD.varname, 100);
            IPolicyEngine engine = PolicyEngineFactory.getInstance(conf);
            engine.start();
            ResourceVo resource = new ResourceVo("hdfs", Collections.singletonList(new NodeVo("db", "sales")));
            // Tries up to 50 times with a 100 ms sleep between tries, about five seconds in all,
            // and leaves as soon as the result is ALLOW.
            for (int i = 0; i < 50 && engine.checkPolicy("alice", resource, "read", null) != PolicyResult.ALLOW; i++) {
                Thread.sleep(100);
            }
            // The assertion runs after stop, so it expects the engine to keep answering from the
            // statements it already fetched.
            engine.stop();
            assertEquals(PolicyResult.ALLOW, engine.checkPolicy("alice", resource, "read", null));
        } finally {
            // A delay of 0 shuts the server down at once, and the finally block does so even when
            // the assertion fails.
            server.stop(0);
        }
    }
}
