/*
 * Lists each client setting with its property key and a default held in three typed forms. The
 * literal type of the default picks the constructor, which fills the matching field and leaves the
 * others at zero or false, while defaultVal always holds the string form.
 */
package io.zennenex.guardian.common.conf;

/**
 * The client's settings: each has a name (varname) and a default for its type.
 */
public enum GuardianVars {
    GUARDIAN_SERVER_ADDRESS("guardian.server.address", "localhost:8380"),
    GUARDIAN_CONNECTION_CLIENT_IMPL("guardian.connection.client.impl", "REST"),
    GUARDIAN_CLIENT_COMPONENT("guardian.client.component", ""),
    /**
     * Times are in milliseconds, as the key suffix says. The long literal picks the long
     * constructor, so this entry gets defaultVal "60000" and defaultLongVal 60000.
     */
    GUARDIAN_CLIENT_CACHE_EXPIRED_TIME("guardian.client.cache.expired.time.ms", 60000L),
    GUARDIAN_CLIENT_CACHE_SIZE("guardian.client.cache.size", 10000L),
    GUARDIAN_CLIENT_CACHE_UPDATE_PERIOD("guardian.client.cache.update.period.ms", 60000L),
    GUARDIAN_CONNECTION_TIMEOUT("guardian.client.connection.timeout.ms", 10000L),
    GUARDIAN_SOCKET_TIMEOUT("guardian.client.socket.timeout.ms", 60000L),
    GUARDIAN_CONNECTION_MANAGER_TIMEOUT("guardian.client.connection.manager.timeout.ms", 10000L),
    GUARDIAN_CONNECTION_MAX_PER_ROUTE("guardian.client.connection.max.per.route", 20L),
    GUARDIAN_CONNECTION_MAX_TOTAL("guardian.client.connection.max.total", 100L),
    GUARDIAN_SPNEGO_WAIT_TIMEOUT("guardian.client.spnego.wait.timeout.ms", 30000L),
    GUARDIAN_KERBEROS_ENABLED("guardian.client.kerberos.enabled", false),
    GUARDIAN_CLIENT_PRINCIPAL("guardian.client.kerberos.principal", ""),
    GUARDIAN_CLIENT_KEYTAB("guardian.client.kerberos.keytab", "");

    public final String varname;
    public final String defaultVal;
    public final long defaultLongVal;
    public final boolean defaultBoolVal;

    /**
     * String settings keep defaultLongVal at 0 and defaultBoolVal at false, so reading
     * GUARDIAN_SERVER_ADDRESS through its long default yields 0 rather than failing.
     */
    GuardianVars(String varname, String defaultVal) {
        this.varname = varname;
        this.defaultVal = defaultVal;
        this.defaultLongVal = 0L;
        this.defaultBoolVal = false;
    }

    GuardianVars(String varname, long defaultLongVal) {
        this.varname = varname;
        this.defaultVal = String.valueOf(defaultLongVal);
        this.defaultLongVal = defaultLongVal;
        this.defaultBoolVal = false;
    }

    /**
     * GUARDIAN_KERBEROS_ENABLED therefore has defaultVal "false" and defaultLongVal 0.
     */
    GuardianVars(String varname, boolean defaultBoolVal) {
        this.varname = varname;
        this.defaultVal = String.valueOf(defaultBoolVal);
        this.defaultLongVal = 0L;
        this.defaultBoolVal = defaultBoolVal;
    }
}
