/*
 * Holds each server resource's relative path as a string constant. A caller joins one to the
 * server's base url and, for a path ending in a slash, adds the encoded name or id after it. The
 * class only carries constants and cannot be instantiated. The values are compile-time constants,
 * so they are copied into every class that reads them, and a changed path takes effect only once
 * those classes are rebuilt.
 */
package io.zennenex.guardian.client.impl.rest;

/**
 * The Guardian server's REST resources, relative to a server's base url. A trailing "/" takes a
 * name or an id, URL-encoded.
 */
public final class RestResource {

    /**
     * Every path starts with a slash, so joining one to a base url that already ends in a slash
     * gives a doubled slash, such as "localhost:8380//register".
     */
    public static final String REGISTER = "/register";
    public static final String AUTHENTICATE = "/authenticate";
    public static final String LOGIN = "/login";
    public static final String USERS = "/users";
    /**
     * A collection and its item form differ only by the trailing slash: USERS is the collection
     * itself, while USER followed by the id 42 yields "/users/42". Picking the wrong one of the
     * pair either drops the id or leaves a dangling slash.
     */
    public static final String USER = "/users/";
    public static final String USERS_PAGE = "/users-page";
    public static final String USER_LOCK = "/users-lock";
    public static final String USER_UNLOCK = "/users-unlock";
    public static final String GROUPS = "/groups";
    public static final String GROUP = "/groups/";
    public static final String GROUP_MEMBERS = "/group-members";
    public static final String GROUP_OWNERS = "/group-owners";
    public static final String OWNED_GROUPS = "/owned-groups";
    public static final String ROLES = "/roles";
    public static final String ROLE = "/roles/";
    public static final String ROLE_ASSIGNMENTS = "/role-assignments";
    public static final String PERMISSIONS = "/permissions";
    public static final String GRANTS = "/grants";
    public static final String CHECK_ACCESS = "/check-access";
    /**
     * The per-principal permission paths end in a slash, so the user, role or group name or id
     * goes right after it.
     */
    public static final String USER_PERMISSIONS = "/user-permissions/";
    public static final String ROLE_PERMISSIONS = "/role-permissions/";
    public static final String GROUP_PERMISSIONS = "/group-permissions/";
    public static final String SEARCH_PERMISSIONS = "/search-permissions";
    public static final String SEARCH_PRINCIPAL_PERMISSIONS = "/search-principal-permissions";
    public static final String AUTHORIZED_PRINCIPALS = "/authorized-principals";
    public static final String OWNERS = "/owners";
    public static final String PERM_OBJS = "/perm-objs";
    public static final String PERM_OBJS_MOVE = "/perm-objs-move";
    public static final String PERM_OBJS_RENAME = "/perm-objs-rename";
    public static final String QUOTAS = "/quotas";
    public static final String QUOTA_READ = "/quota-read";
    public static final String QUOTA_COMPONENT = "/quota-components/";
    public static final String YARN_SCHEDULER = "/yarn-scheduler";
    public static final String SERVICES = "/services";
    public static final String PASSWORD_POLICY = "/password-policy";
    public static final String TRUST_RELATIONS = "/trust-relations";
    public static final String DOMAINS = "/domains";
    public static final String DOMAIN = "/domains/";
    public static final String LOCAL_DOMAIN = "/local-domain";
    /**
     * Here the item form KEYTAB is declared before the collection form KEYTABS, the reverse of the
     * other pairs; declaration order has no effect on the values.
     */
    public static final String KEYTAB = "/keytabs/";
    public static final String KEYTABS = "/keytabs";
    public static final String TOKENS = "/tokens";
    public static final String TOKEN = "/tokens/";
    public static final String TOKEN_VERIFY = "/token-verify";
    public static final String CAS_VALIDATE = "/cas-validate";
    public static final String HEALTH = "/health";
    public static final String POLICIES = "/policies";
    public static final String POLICY = "/policies/";
    public static final String STATEMENTS = "/statements";
    public static final String POLICY_UPDATE_TIME = "/policy-update-time";
    public static final String ADMIN_ROLES = "/admin-roles";
    public static final String ADMIN_ROLE = "/admin-roles/";
    public static final String ADMIN_ROLE_ASSIGNMENTS = "/admin-role-assignments";
    public static final String ADMIN_ROLE_PERMISSIONS = "/admin-role-permissions/";
    public static final String ADMIN_ROLE_USERS = "/admin-role-users/";
    public static final String ADMIN_ROLE_CHECK = "/admin-role-check";
    public static final String ADMIN_PERMISSIONS = "/admin-permissions";
    public static final String ASSIGNED_ADMIN_ROLES = "/assigned-admin-roles/";

    private RestResource() {
    }
}
