/*
 * Starts embedded directory servers from properties and drives them over LDAP. A slave refuses
 * client writes, but the server object's own attribute replacement still goes through, and a
 * master accepts the same add. Then the ApacheDsUtil command line is run with stdout captured,
 * once to set and once to randomize a user's password, and each result is checked by binding to a
 * server restarted on its default configuration at port 10399. Krb5ConfGenerator is run with an
 * output path and with no arguments. Every started server is shut down in a finally block, so a
 * failed assertion does not leave it running on its port.
 */
package io.zennenex.guardian.apacheds;

import static org.junit.Assert.*;

import io.zennenex.guardian.apacheds.util.ApacheDsUtil;
import io.zennenex.guardian.apacheds.util.Krb5ConfGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.directory.api.ldap.model.entry.DefaultEntry;
import org.apache.directory.api.ldap.model.exception.LdapAuthenticationException;
import org.apache.directory.api.ldap.model.exception.LdapUnwillingToPerformException;
import org.apache.directory.ldap.client.api.LdapNetworkConnection;
import org.junit.Test;

/**
 * The directory server as master and slave, apachedsutil reset_password and
 * Krb5ConfGenerator. The test apacheds.properties points the tools at target/apacheds-test.
 */
public class ApacheDsTest {

    static final String ADMIN = "uid=admin,ou=system";

    /**
     * Each call gets a fresh temporary working directory, so the slave and master runs share no
     * stored entries. Only the working directory, port and slave flag are put into the properties;
     * every other DsVars setting is left out.
     */
    static ApacheDsServer start(boolean slave, int port) throws Exception {
        Properties properties = new Properties();
        properties.setProperty(DsVars.WORKING_DIR.varname, Files.createTempDirectory("ds").toString());
        properties.setProperty(DsVars.LDAP_PORT.varname, String.valueOf(port));
        properties.setProperty(DsVars.IS_SLAVE.varname, String.valueOf(slave));
        ApacheDsServer server = new ApacheDsServer(properties);
        server.initialize(true);
        return server;
    }

    /**
     * Binding port 0 lets the operating system pick a free port. The socket is closed again before
     * the number is returned, so the server can bind it.
     */
    static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static DefaultEntry person(String uid, String password) throws Exception {
        return new DefaultEntry("uid=" + uid + ",ou=People,dc=guardian,dc=io", "objectClass: inetOrgPerson",
                "uid: " + uid, "cn: " + uid, "sn: " + uid, "userPassword: " + password);
    }

    @Test
    public void slaveRefusesClientWritesButNotItsAdminSessionWhileMasterWrites() throws Exception {
        int port = freePort();
        ApacheDsServer slave = start(true, port);
        try (LdapNetworkConnection ldap = new LdapNetworkConnection("localhost", port)) {
            // The admin password "secret" must match the server's default admin credentials, since
            // start sets none.
            ldap.bind(ADMIN, "secret");
            try {
                ldap.add(person("sam", "pw"));
                fail();
            } catch (LdapUnwillingToPerformException e) {
                // The refusal is an unwilling-to-perform result whose message names the slave
                // role.
                assertTrue(e.getMessage().contains("slave"));
            }
            try {
                ldap.delete("ou=People,dc=guardian,dc=io");
                fail();
            } catch (LdapUnwillingToPerformException expected) {
                // refused like the add
            }
            // The refused delete left the container in place.
            assertTrue(ldap.exists("ou=People,dc=guardian,dc=io"));
            // The write goes through the server object, not the client connection, and the lookup
            // over that connection shows it was stored despite the slave flag.
            slave.replaceAttribute("ou=People,dc=guardian,dc=io", "description", "set by the server");
            assertEquals("set by the server",
                    ldap.lookup("ou=People,dc=guardian,dc=io", "description").get("description").getString());
        } finally {
            slave.shutdownDirectoryService();
        }
        port = freePort();
        ApacheDsServer master = start(false, port);
        try (LdapNetworkConnection ldap = new LdapNetworkConnection("localhost", port)) {
            ldap.bind(ADMIN, "secret");
            ldap.add(person("sam", "pw"));
            assertTrue(ldap.exists("uid=sam,ou=People,dc=guardian,dc=io"));
        } finally {
            master.shutdownDirectoryService();
        }
    }

    static String run(String... args) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            ApacheDsUtil.main(args);
        } finally {
            System.setOut(out);
        }
        return captured.toString();
    }

    /**
     * The tools run while no server is up, so each check starts a server on the default
     * configuration to see what they stored. A wrong password gives LdapAuthenticationException
     * and false; any other failure propagates.
     */
    static boolean binds(String uid, String password) throws Exception {
        ApacheDsServer server = new ApacheDsServer();
        server.initialize(true);
        try (LdapNetworkConnection ldap = new LdapNetworkConnection("localhost", 10399)) {
            ldap.bind("uid=" + uid + ",ou=People,dc=guardian,dc=io", password);
            return true;
        } catch (LdapAuthenticationException e) {
            return false;
        } finally {
            server.shutdownDirectoryService();
        }
    }

    @Test
    public void resetPassword() throws Exception {
        ApacheDsServer server = new ApacheDsServer();
        server.initialize(true);
        try (LdapNetworkConnection ldap = new LdapNetworkConnection("localhost", 10399)) {
            ldap.bind(ADMIN, "secret");
            // The default working directory keeps entries between runs, so rose is added only when
            // absent.
            if (!ldap.exists("uid=rose,ou=People,dc=guardian,dc=io")) {
                ldap.add(person("rose", "old-pw"));
            }
        } finally {
            server.shutdownDirectoryService();
        }
        run("rpw", "-u", "rose", "-p", "new-pw");
        assertTrue(binds("rose", "new-pw"));
        assertFalse(binds("rose", "old-pw"));
        String printed = run("reset_password", "-u", "uid=rose,ou=People,dc=guardian,dc=io");
        Matcher random = Pattern.compile("New password of uid=rose,ou=People,dc=guardian,dc=io: (\\S+)").matcher(printed);
        // The printed output is the assertion message, so a failed match shows what the tool
        // wrote. The random password must be exactly 20 letters or digits.
        assertTrue(printed, random.find() && random.group(1).matches("[A-Za-z0-9]{20}"));
        assertTrue(binds("rose", random.group(1)));
        assertFalse(binds("rose", "new-pw"));

        // Without arguments the tool prints a usage text that names both command spellings.
        assertTrue(run("rpw").contains("reset_password/rpw"));
        assertTrue(run("rpw", "-q", "-u", "nobody").contains("Operation failed: "));
        try {
            run("rpw", "-u", "nobody");
            fail();
        } catch (Exception expected) {
            // no such entry
        }
    }

    @Test
    public void krb5ConfFromTheTemplateWithDefaultsWherePropertiesHaveNone() throws Exception {
        File conf = File.createTempFile("krb5", ".conf");
        // The single argument is the output path. The realm TEST.IO and the KDC localhost:88 are
        // the values expected when the test properties supply none.
        Krb5ConfGenerator.main(new String[] {conf.getPath()});
        String text = new String(Files.readAllBytes(conf.toPath()));
        assertTrue(text, text.contains("default_realm = TEST.IO"));
        assertTrue(text, text.contains("kdc = localhost:88"));
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            // Without arguments the generator prints a usage text instead of writing a file.
            Krb5ConfGenerator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(captured.toString().startsWith("Usage:"));
    }
}
