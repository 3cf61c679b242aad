/*
 * Each constant pairs a property key with its default value; ApacheDsServer.get looks up the key
 * and falls back to the default. PROPERTY_FILE is the exception: its key is used directly as the
 * classpath resource name.
 */
package io.zennenex.guardian.apacheds;

/**
 * Settings of the directory server and of the krb5.conf it generates, read from the property file
 * named by PROPERTY_FILE on the classpath; defaultVal applies where the file has no value.
 */
public enum DsVars {
    PROPERTY_FILE("apacheds.properties", "apacheds.properties"),
    WORKING_DIR("apacheds.working.dir", "apacheds-work"),
    LDAP_PORT("apacheds.ldap.port", "10389"),
    PARTITION_ID("apacheds.partition.id", "guardian"),
    /** The suffix's first RDN must be a dc, as in dc=guardian,dc=io. */
    SUFFIX("apacheds.suffix", "dc=guardian,dc=io"),
    IS_SLAVE("apacheds.is.slave", "false"),
    KERBEROS_REALM("kerberos.realm", "GUARDIAN.IO"),
    KDC_HOST("kerberos.kdc.host", "localhost"),
    KDC_PORT("kerberos.kdc.port", "88");

    public final String varname;
    public final String defaultVal;

    DsVars(String varname, String defaultVal) {
        this.varname = varname;
        this.defaultVal = defaultVal;
    }
}
