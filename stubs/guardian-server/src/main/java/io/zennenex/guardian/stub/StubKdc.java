/*
 * Part of the STAND-IN for the Guardian server: its KDC (Apache Kerby's SimpleKdcServer) on a
 * free port of localhost, the krb5.conf that clients use, keytab export, and the server side of
 * a SPNEGO login.
 */
package io.zennenex.guardian.stub;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * Runs an embedded Kerberos KDC over TCP on a localhost port found by briefly binding a free
 * socket, then writes a matching krb5.conf and points the JVM-wide java.security.krb5.conf
 * property at it. Principals are created, deleted and exported to keytabs through the KDC, and
 * bare user names get the fixed realm appended. acceptSpnego logs the HTTP service in once from a
 * freshly exported keytab. It then accepts the decoded Negotiate token as that identity, giving a
 * random session id when the context is established and null when it is not or a GSS error occurs.
 */
public class StubKdc {

    public static final String REALM = "GUARDIAN.IO";
    /** The principal of the stand-in's HTTP service, which SPNEGO logins address. */
    public static final String HTTP_PRINCIPAL = "HTTP/localhost@" + REALM;
    /** A principal for clients' own identity, exported to client.keytab in the work dir. */
    public static final String CLIENT_PRINCIPAL = "guardian-client@" + REALM;

    private final SimpleKdcServer kdc = new SimpleKdcServer();
    private final File workDir;
    private final File krb5Conf;
    private UserGroupInformation httpService;

    public StubKdc(File workDir) throws Exception {
        this.workDir = workDir.getAbsoluteFile();
        Files.createDirectories(this.workDir.toPath());
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        kdc.setWorkDir(this.workDir);
        kdc.setKdcRealm(REALM);
        kdc.setKdcHost("localhost");
        kdc.setKdcTcpPort(port);
        kdc.setAllowUdp(false);
        kdc.init();
        kdc.start();
        krb5Conf = new File(this.workDir, "krb5.conf");
        Files.write(krb5Conf.toPath(), ("[libdefaults]\n    default_realm = " + REALM + "\n"
                + "    udp_preference_limit = 1\n    dns_canonicalize_hostname = false\n    rdns = false\n"
                + "[realms]\n    " + REALM + " = {\n        kdc = localhost:" + port + "\n    }\n")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("java.security.krb5.conf", krb5Conf.getPath());
        kdc.createPrincipal(HTTP_PRINCIPAL);
        kdc.createPrincipal(CLIENT_PRINCIPAL);
        File clientKeytab = new File(this.workDir, "client.keytab");
        clientKeytab.delete();
        kdc.exportPrincipal(CLIENT_PRINCIPAL, clientKeytab);
    }

    public String getRealm() {
        return REALM;
    }

    public File getKrb5Conf() {
        return krb5Conf;
    }

    private static String principal(String userOrPrincipal) {
        return userOrPrincipal.contains("@") ? userOrPrincipal : userOrPrincipal + "@" + REALM;
    }

    public void createPrincipal(String user, String password) throws Exception {
        kdc.createPrincipal(principal(user), password);
    }

    public void deletePrincipal(String user) throws Exception {
        if (kdc.getKadmin().getPrincipal(principal(user)) != null) {
            kdc.deletePrincipal(principal(user));
        }
    }

    /**
     * One keytab holding the keys of all the given users or principals.
     */
    public byte[] keytab(List<String> usersOrPrincipals) throws Exception {
        File file = File.createTempFile("export", ".keytab", workDir);
        file.delete();
        try {
            for (String name : usersOrPrincipals) {
                if (kdc.getKadmin().getPrincipal(principal(name)) == null) {
                    throw GuardianServerStub.notFound("Principal " + principal(name));
                }
                kdc.exportPrincipal(principal(name), file);
            }
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }

    /**
     * Accepts a "Negotiate" Authorization header with the HTTP service's key.
     *
     * @return a new session id, or null when the token is missing or not accepted
     */
    public String acceptSpnego(String authorization) throws Exception {
        if (authorization == null || !authorization.startsWith("Negotiate ")) {
            return null;
        }
        byte[] token = Base64.getDecoder().decode(authorization.substring("Negotiate ".length()).trim());
        UserGroupInformation service = httpService();
        return service.doAs((PrivilegedExceptionAction<String>) () -> {
            GSSManager manager = GSSManager.getInstance();
            GSSCredential credential = manager.createCredential(null, GSSCredential.INDEFINITE_LIFETIME,
                    new Oid("1.3.6.1.5.5.2"), GSSCredential.ACCEPT_ONLY);
            GSSContext context = manager.createContext(credential);
            try {
                context.acceptSecContext(token, 0, token.length);
                return context.isEstablished() ? UUID.randomUUID().toString() : null;
            } catch (org.ietf.jgss.GSSException e) {
                return null;
            } finally {
                context.dispose();
            }
        });
    }

    private synchronized UserGroupInformation httpService() throws IOException {
        if (httpService == null) {
            File keytab = new File(workDir, "http.keytab");
            keytab.delete();
            try {
                kdc.exportPrincipal(HTTP_PRINCIPAL, keytab);
            } catch (Exception e) {
                throw new IOException(e);
            }
            Configuration conf = new Configuration();
            conf.set("hadoop.security.authentication", "kerberos");
            UserGroupInformation.setConfiguration(conf);
            httpService = UserGroupInformation.loginUserFromKeytabAndReturnUGI(HTTP_PRINCIPAL, keytab.getPath());
        }
        return httpService;
    }

    public void stop() throws Exception {
        kdc.stop();
    }
}
