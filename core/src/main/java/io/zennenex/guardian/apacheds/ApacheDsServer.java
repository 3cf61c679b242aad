/*
 * Builds and runs an embedded ApacheDS directory. initialize assembles a GuardianDirectoryService
 * under the configured working directory, starts it, and seeds the suffix entry and ou=People. The
 * service gets a schema partition extracted from the bundled LDIF schema, a JDBM system partition
 * and one JDBM partition for the configured suffix. Settings come from a classpath property file
 * read once when the object is built, and each DsVars default fills any gap. The LDAP listener is
 * added only on request, and shutdownDirectoryService stops the listener before the service. main
 * runs the server standalone and blocks until the JVM exits, stopping through its own shutdown
 * hook.
 */
package io.zennenex.guardian.apacheds;

import io.zennenex.guardian.apacheds.interceptor.ForbidSlaveWriteInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.directory.api.ldap.model.entry.DefaultEntry;
import org.apache.directory.api.ldap.model.entry.DefaultModification;
import org.apache.directory.api.ldap.model.entry.ModificationOperation;
import org.apache.directory.api.ldap.model.name.Dn;
import org.apache.directory.api.ldap.model.schema.SchemaManager;
import org.apache.directory.api.ldap.schema.extractor.impl.DefaultSchemaLdifExtractor;
import org.apache.directory.api.ldap.schema.loader.LdifSchemaLoader;
import org.apache.directory.api.ldap.schema.manager.impl.DefaultSchemaManager;
import org.apache.directory.server.constants.ServerDNConstants;
import org.apache.directory.server.core.api.CoreSession;
import org.apache.directory.server.core.api.InstanceLayout;
import org.apache.directory.server.core.api.interceptor.Interceptor;
import org.apache.directory.server.core.api.schema.SchemaPartition;
import org.apache.directory.server.core.partition.impl.btree.jdbm.JdbmPartition;
import org.apache.directory.server.core.partition.ldif.LdifPartition;
import org.apache.directory.server.ldap.LdapServer;
import org.apache.directory.server.protocol.shared.transport.TcpTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Guardian directory server: a GuardianDirectoryService kept in the working directory, with
 * ForbidSlaveWriteInterceptor in its chain, the suffix partition with ou=People, and, when asked
 * for, an LDAP listener.
 */
public class ApacheDsServer {

    private static final Logger LOG = LoggerFactory.getLogger(ApacheDsServer.class);

    /**
     * Read once and never changed; get falls back to the DsVars default key by key, so an empty
     * set means every setting takes its default.
     */
    private final Properties properties;
    /**
     * Null until initialize runs. shutdownDirectoryService checks for null, while replaceAttribute
     * needs initialize to have run first.
     */
    private GuardianDirectoryService directoryService;
    /**
     * Stays null unless initialize was asked for a listener.
     */
    private LdapServer ldapServer;

    public ApacheDsServer() {
        // Uses the classpath property file. A missing or unreadable file leaves the set empty, so
        // every setting takes its default.
        this(loadProperties());
    }

    public ApacheDsServer(Properties properties) {
        this.properties = properties;
    }

    private static Properties loadProperties() {
        Properties properties = new Properties();
        // The resource name is the key of PROPERTY_FILE itself, apacheds.properties; it is not
        // looked up in the properties.
        try (InputStream in = ApacheDsServer.class.getClassLoader()
                .getResourceAsStream(DsVars.PROPERTY_FILE.varname)) {
            // getResourceAsStream answers null when the resource is absent; then nothing loads and
            // no warning is logged.
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            LOG.warn("Cannot read {}, the defaults apply", DsVars.PROPERTY_FILE.varname, e);
        }
        return properties;
    }

    private String get(DsVars var) {
        return properties.getProperty(var.varname, var.defaultVal);
    }

    public String getSuffix() {
        return get(DsVars.SUFFIX);
    }

    /**
     * Starts the directory service, and the LDAP listener on the configured port when
     * startLdapServer is true.
     */
    public void initialize(boolean startLdapServer) throws Exception {
        directoryService = new GuardianDirectoryService();
        // parseBoolean gives true only for a case-insensitive "true", so a value such as "yes"
        // leaves the server a master.
        directoryService.setIsSlave(Boolean.parseBoolean(get(DsVars.IS_SLAVE)));
        // The service's own JVM hook is off; main installs a hook that stops the LDAP listener
        // before the service.
        directoryService.setShutdownHookEnabled(false);
        InstanceLayout layout = new InstanceLayout(new File(get(DsVars.WORKING_DIR)));
        directoryService.setInstanceLayout(layout);

        File partitions = layout.getPartitionsDirectory();
        File schemaDir = new File(partitions, "schema");
        // The LDIF schema is extracted only on the first start; later starts reuse the files
        // already in the working directory.
        if (!schemaDir.exists()) {
            new DefaultSchemaLdifExtractor(partitions).extractOrCopy();
        }
        // loadAllEnabled must run before the partitions below are built, because they resolve
        // their DNs against this schema manager.
        SchemaManager schemaManager = new DefaultSchemaManager(new LdifSchemaLoader(schemaDir));
        schemaManager.loadAllEnabled();
        directoryService.setSchemaManager(schemaManager);
        // The schema partition wraps an LDIF partition over the extracted files, so the schema
        // lives as LDIF under partitions/schema.
        LdifPartition schemaLdif = new LdifPartition(schemaManager, directoryService.getDnFactory());
        schemaLdif.setPartitionPath(schemaDir.toURI());
        SchemaPartition schemaPartition = new SchemaPartition(schemaManager);
        schemaPartition.setWrappedPartition(schemaLdif);
        directoryService.setSchemaPartition(schemaPartition);

        // Both partitions are JDBM stores in partitions/<id>; with the defaults the suffix data
        // sits in apacheds-work/partitions/guardian.
        directoryService.setSystemPartition(partition("system", ServerDNConstants.SYSTEM_DN));
        directoryService.addPartition(partition(get(DsVars.PARTITION_ID), getSuffix()));
        directoryService.getChangeLog().setEnabled(false);
        List<Interceptor> interceptors = directoryService.getInterceptors();
        // Index 0 puts ForbidSlaveWriteInterceptor ahead of the default interceptors. The changed
        // list is set back, and all of this happens before startup builds the chain.
        interceptors.add(0, new ForbidSlaveWriteInterceptor());
        directoryService.setInterceptors(interceptors);
        directoryService.startup();

        // Seeding needs the running service's admin session, so it follows startup. The dc value
        // is the first RDN's value: for dc=guardian,dc=io it is guardian, which is why the suffix
        // must start with a dc.
        Dn suffix = new Dn(schemaManager, getSuffix());
        addIfMissing(suffix, "objectClass: top", "objectClass: domain", "dc: " + suffix.getRdn().getValue());
        // addIfMissing makes a restart harmless: on a second start both entries exist and nothing
        // is added.
        addIfMissing(new Dn(schemaManager, "ou=People," + getSuffix()),
                "objectClass: top", "objectClass: organizationalUnit", "ou: People");

        if (startLdapServer) {
            ldapServer = new LdapServer();
            // The port is parsed only here, so a non-numeric value throws NumberFormatException
            // after the directory service has started.
            ldapServer.setTransports(new TcpTransport(Integer.parseInt(get(DsVars.LDAP_PORT))));
            ldapServer.setDirectoryService(directoryService);
            ldapServer.start();
            LOG.info("LDAP server listening on port {}, slave: {}", get(DsVars.LDAP_PORT), directoryService.isSlave());
        }
    }

    /**
     * Builds, but does not register, a JDBM partition stored in the partitions subdirectory named
     * by id. The schema manager and instance layout must already be set on the service.
     */
    private JdbmPartition partition(String id, String suffix) throws Exception {
        JdbmPartition partition = new JdbmPartition(directoryService.getSchemaManager(), directoryService.getDnFactory());
        partition.setId(id);
        partition.setSuffixDn(new Dn(directoryService.getSchemaManager(), suffix));
        partition.setPartitionPath(new File(directoryService.getInstanceLayout().getPartitionsDirectory(), id).toURI());
        return partition;
    }

    /**
     * The attributes are LDIF-style "name: value" strings that DefaultEntry parses against the
     * schema. The existence check and the add are two separate admin-session calls.
     */
    private void addIfMissing(Dn dn, Object... attributes) throws Exception {
        CoreSession session = directoryService.getAdminSession();
        if (!session.exists(dn)) {
            session.add(new DefaultEntry(directoryService.getSchemaManager(), dn, attributes));
        }
    }

    /**
     * Replaces an attribute's values through the server's own admin session.
     */
    public void replaceAttribute(String dn, String attribute, String value) throws Exception {
        // REPLACE drops every existing value of the attribute and leaves only the one given. The
        // dn is parsed against the live schema.
        directoryService.getAdminSession().modify(new Dn(directoryService.getSchemaManager(), dn),
                new DefaultModification(ModificationOperation.REPLACE_ATTRIBUTE, attribute, value));
    }

    public void shutdownDirectoryService() throws Exception {
        // The listener stops first so that no new request reaches a service that is shutting down.
        // The null checks let this run after a partial initialize or one without a listener.
        if (ldapServer != null) {
            ldapServer.stop();
        }
        if (directoryService != null) {
            directoryService.shutdown();
        }
    }

    /**
     * Runs the server with its LDAP listener until the process is stopped.
     */
    public static void main(String[] args) throws Exception {
        ApacheDsServer server = new ApacheDsServer();
        server.initialize(true);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.shutdownDirectoryService();
            } catch (Exception e) {
                LOG.error("Shutdown of the directory server failed", e);
            }
        }));
        // Joining the current thread never returns, so main stays alive until the JVM is stopped
        // and the hook runs.
        Thread.currentThread().join();
    }
}
