package io.zennenex.guardian.stub;

import static org.junit.Assert.*;

import io.zennenex.guardian.client.GuardianAdmin;
import io.zennenex.guardian.client.GuardianAdminFactory;
import io.zennenex.guardian.client.GuardianClient;
import io.zennenex.guardian.client.GuardianClientFactory;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.common.model.UserVo;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.hadoop.security.UserGroupInformation;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Keytabs and UGIs from the stand-in's KDC, CAS tickets, and the SPNEGO login.
 */
public class KerberosTest {

    static GuardianServerStub stub;
    static GuardianConfiguration conf;
    static GuardianClient client;
    static GuardianAdmin admin;
    /** Fails, rather than hangs, a login that waits on the silent server. */
    @ClassRule
    public static Timeout timeout = Timeout.seconds(60);
    /** Accepts connections (through its backlog) and never answers. */
    static ServerSocket silent;

    @BeforeClass
    public static void setUp() throws Exception {
        stub = StubSupport.start(true);
        silent = new ServerSocket(0);
        conf = StubSupport.conf("localhost:" + silent.getLocalPort() + ",localhost:" + stub.getPort(), "hbase");
        conf.setLong(GuardianVars.GUARDIAN_CONNECTION_TIMEOUT.varname, 1000);
        conf.setLong(GuardianVars.GUARDIAN_SOCKET_TIMEOUT.varname, 1000);
        conf.setBoolean(GuardianVars.GUARDIAN_KERBEROS_ENABLED.varname, true);
        conf.set(GuardianVars.GUARDIAN_CLIENT_PRINCIPAL.varname, StubKdc.CLIENT_PRINCIPAL);
        conf.set(GuardianVars.GUARDIAN_CLIENT_KEYTAB.varname,
                new File(stub.getKdc().getKrb5Conf().getParentFile(), "client.keytab").getPath());
        client = GuardianClientFactory.getInstance(conf);
        admin = GuardianAdminFactory.getInstance(conf);
        UserVo kim = new UserVo("kim");
        kim.setPassword("kim-secret");
        admin.addUser(kim);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        stub.stop();
        silent.close();
    }

    @Test
    public void spnegoLoginFailsOverAndGivesTheSessionCookie() throws Exception {
        assertEquals("HEALTHY", client.getHealthStatus().getStatus());
        assertFalse(client.getToken().isEmpty());
        GuardianClient plain = GuardianClientFactory.getInstance(StubSupport.conf("localhost:" + stub.getPort(), ""));
        try {
            plain.getHealthStatus();
            fail();
        } catch (GuardianClientException e) {
            assertEquals(401, e.getErrorCode());
        }
    }

    @Test
    public void keytabsAndUgis() throws Exception {
        assertTrue(client.getKeytab("kim").length > 0);
        assertTrue(admin.generateKeytabs(Arrays.asList("kim", StubKdc.CLIENT_PRINCIPAL)).length
                > client.getKeytab("kim").length);
        UserGroupInformation kim = client.getUgi("kim");
        assertEquals("kim@" + StubKdc.REALM, kim.getUserName());
        assertTrue(kim.hasKerberosCredentials());
        assertEquals(StubKdc.CLIENT_PRINCIPAL, client.getUgi().getUserName());
        try {
            client.getKeytab("nobody");
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40400, e.getErrorCode());
        }
        GuardianConfiguration wrongKeytab = new GuardianConfiguration(conf);
        File kimKeytab = File.createTempFile("kim", ".keytab");
        Files.write(kimKeytab.toPath(), client.getKeytab("kim"));
        wrongKeytab.set(GuardianVars.GUARDIAN_CLIENT_KEYTAB.varname, kimKeytab.getPath());
        try {
            GuardianClientFactory.getInstance(wrongKeytab).getUgi();
            fail();
        } catch (GuardianClientException e) {
            assertEquals(61001, e.getErrorCode());
        }
    }

    /** A ticket of the stand-in's CAS login for kim, for the service "portal". */
    static String casTicket() throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + stub.getPort() + GuardianServerStub.CAS_LOGIN + "?service=portal"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"userName\":\"kim\",\"password\":\"kim-secret\"}"))
                .build(), HttpResponse.BodyHandlers.ofString()).body().replace("\"", "");
    }

    @Test
    public void casTicketsNameTheirUserOnce() throws Exception {
        String ticket = casTicket();
        try {
            client.getUgiByCasTicket(ticket);
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40302, e.getErrorCode());
        }
        ticket = casTicket();
        assertEquals("kim", client.getUgiByCasTicket(ticket, "portal").getShortUserName());
        try {
            client.getUgiByCasTicket(ticket, "portal");
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40302, e.getErrorCode());
        }
    }
}
