/*
 * Implements GuardianClient as REST calls on one RestClient, built from the configured server
 * addresses and timeouts. Every typed helper (get, post, put, delete, getBytes) wraps one
 * RestClient request in a RestCall and passes it to call. With Kerberos enabled, call logs in by
 * SPNEGO on first use; after a 401 it logs in again and repeats the request once. url builds query
 * strings and enc encodes path segments. The SPNEGO identity comes from getUgi, a keytab login
 * that switches Hadoop's process-wide security setting to Kerberos when needed. Building an
 * instance also registers the component with the server.
 */
package io.zennenex.guardian.client.impl.rest;

import static io.zennenex.guardian.client.impl.rest.RestResource.*;

import io.zennenex.guardian.client.GuardianClient;
import io.zennenex.guardian.client.PageSearchResult;
import io.zennenex.guardian.client.impl.auth.SpnegoAuthenticator;
import io.zennenex.guardian.com.fasterxml.jackson.core.type.TypeReference;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.common.model.AccessTokenVo;
import io.zennenex.guardian.common.model.EntityPermissionVo;
import io.zennenex.guardian.common.model.GroupVo;
import io.zennenex.guardian.common.model.PermissionVo;
import io.zennenex.guardian.common.model.PrincipalType;
import io.zennenex.guardian.common.model.PrincipalsVo;
import io.zennenex.guardian.common.model.PwPolicyVo;
import io.zennenex.guardian.common.model.QuotaVo;
import io.zennenex.guardian.common.model.RoleVo;
import io.zennenex.guardian.common.model.ServiceVo;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.internal.AdminRoleVo;
import io.zennenex.guardian.common.model.metrics.HealthStatus;
import io.zennenex.guardian.common.model.v2.PolicyVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.security.auth.kerberos.KerberosPrincipal;

import org.apache.hadoop.security.UserGroupInformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GuardianClient over the Guardian server's REST API. With Kerberos on, it logs in by SPNEGO
 * before its first call, and again when a call is refused with 401, which it then repeats once.
 */
public class RestClientImpl implements GuardianClient {

    private static final Logger LOG = LoggerFactory.getLogger(RestClientImpl.class);
    /** The session cookie that the server sets on a SPNEGO login. */
    public static final String AUTH_COOKIE = "hadoop.auth";
    /**
     * A call that fails with this code leads call to a new SPNEGO login and one repeat.
     */
    private static final int HTTP_UNAUTH = 401;

    /**
     * TypeReferences shared by this class and RestAdminImpl; each anonymous subclass keeps its
     * generic type for JSON binding.
     */
    static final TypeReference<Boolean> BOOLEAN = new TypeReference<Boolean>() { };
    static final TypeReference<UserVo> USER_VO = new TypeReference<UserVo>() { };
    static final TypeReference<List<UserVo>> USER_LIST = new TypeReference<List<UserVo>>() { };
    static final TypeReference<List<PermissionVo>> PERMISSION_LIST = new TypeReference<List<PermissionVo>>() { };
    static final TypeReference<List<EntityPermissionVo>> ENTITY_PERMISSION_LIST =
            new TypeReference<List<EntityPermissionVo>>() { };
    static final TypeReference<AccessTokenVo> TOKEN_VO = new TypeReference<AccessTokenVo>() { };
    static final TypeReference<PolicyVo> POLICY_VO = new TypeReference<PolicyVo>() { };
    static final TypeReference<AdminRoleVo> ADMIN_ROLE_VO = new TypeReference<AdminRoleVo>() { };
    static final TypeReference<List<AdminRoleVo>> ADMIN_ROLE_LIST = new TypeReference<List<AdminRoleVo>>() { };

    protected final GuardianConfiguration conf;
    /**
     * Built once from the configured urls and timeouts and shared by every call; it also keeps the
     * cookies that getToken reads.
     */
    protected final RestClient restClient;
    private final String component;
    /**
     * Read once when the client is built; when false, call never logs in and never retries.
     */
    private final boolean kerberos;
    /**
     * Volatile so that one thread sees another's finished login without taking the lock. It is
     * never set back to false, so a later 401 is handled by the retry path in call.
     */
    private volatile boolean loggedIn;
    /**
     * Guarded by the monitor in login, so the authenticator and its keytab login are created only
     * once per client.
     */
    private boolean spnegoReady;

    public RestClientImpl(GuardianConfiguration conf) {
        this.conf = conf;
        List<String> baseUrls = new ArrayList<>();
        for (String address : conf.getTrimmedStrings(GuardianVars.GUARDIAN_SERVER_ADDRESS.varname,
                GuardianVars.GUARDIAN_SERVER_ADDRESS.defaultVal)) {
            baseUrls.add(address.contains("://") ? address : "http://" + address);
        }
        // The urls keep their configured order. All values are read as longs; all but the
        // connection-manager and SPNEGO wait timeouts are narrowed to int.
        this.restClient = new RestClient(baseUrls,
                (int) getLong(GuardianVars.GUARDIAN_CONNECTION_TIMEOUT),
                (int) getLong(GuardianVars.GUARDIAN_SOCKET_TIMEOUT),
                getLong(GuardianVars.GUARDIAN_CONNECTION_MANAGER_TIMEOUT),
                (int) getLong(GuardianVars.GUARDIAN_CONNECTION_MAX_PER_ROUTE),
                (int) getLong(GuardianVars.GUARDIAN_CONNECTION_MAX_TOTAL),
                getLong(GuardianVars.GUARDIAN_SPNEGO_WAIT_TIMEOUT));
        this.component = conf.get(GuardianVars.GUARDIAN_CLIENT_COMPONENT.varname,
                GuardianVars.GUARDIAN_CLIENT_COMPONENT.defaultVal);
        this.kerberos = conf.getBoolean(GuardianVars.GUARDIAN_KERBEROS_ENABLED.varname,
                GuardianVars.GUARDIAN_KERBEROS_ENABLED.defaultBoolVal);
        // Registration comes last because post goes through call, which needs restClient,
        // component and kerberos already set; with Kerberos on, this is the first login. An empty
        // component skips it, and a failure is only logged, so construction succeeds even when no
        // server answers.
        if (!component.isEmpty()) {
            try {
                post(SERVICES, new ServiceVo(component));
            } catch (GuardianClientException e) {
                LOG.warn("Cannot register the component {} with the Guardian server", component, e);
            }
        }
    }

    private long getLong(GuardianVars var) {
        return conf.getLong(var.varname, var.defaultLongVal);
    }

    /**
     * One REST call; its lambda may run twice when a Kerberos session has to be renewed.
     */
    protected interface RestCall<T> {
        T run() throws GuardianClientException;
    }

    /**
     * Without Kerberos the call runs once and every error passes through. With Kerberos, a 401
     * leads to one new login and one repeat. A 401 on the repeat, or any other error, reaches the
     * caller unchanged.
     */
    protected <T> T call(RestCall<T> restCall) throws GuardianClientException {
        if (!kerberos) {
            return restCall.run();
        }
        // The check takes no lock, so two threads may both see false here and both enter login.
        if (!loggedIn) {
            login();
        }
        try {
            return restCall.run();
        } catch (GuardianClientException e) {
            if (e.getErrorCode() != HTTP_UNAUTH) {
                throw e;
            }
            // The repeat runs outside the try, so its own exceptions are not caught again.
            login();
            return restCall.run();
        }
    }

    /**
     * Concurrent callers share one login: RestClient.loginSpnego makes them wait for it.
     */
    private void login() throws GuardianClientException {
        // Only the one-time setup is locked; the login itself runs outside the monitor.
        synchronized (this) {
            if (!spnegoReady) {
                // getUgi logs in from the configured keytab here, once, and the authenticator
                // reuses that UGI for every later login.
                restClient.setSpnegoAuthenticator(new SpnegoAuthenticator(getUgi(),
                        (int) getLong(GuardianVars.GUARDIAN_CONNECTION_TIMEOUT),
                        (int) getLong(GuardianVars.GUARDIAN_SOCKET_TIMEOUT)));
                spnegoReady = true;
            }
        }
        restClient.loginSpnego();
        // Set only after loginSpnego returns; if it throws, the flag stays false and the next call
        // tries again.
        loggedIn = true;
    }

    /**
     * The void helpers return null from the lambda only to fit RestCall's return type.
     */
    protected void post(String url, Object input) throws GuardianClientException {
        call(() -> {
            restClient.post(url, input);
            return null;
        });
    }

    protected void put(String url, Object input) throws GuardianClientException {
        call(() -> {
            restClient.put(url, input);
            return null;
        });
    }

    protected void delete(String url, Object input) throws GuardianClientException {
        call(() -> {
            restClient.delete(url, input);
            return null;
        });
    }

    protected <T> T get(String url, TypeReference<T> type) throws GuardianClientException {
        return call(() -> restClient.get(url, type));
    }

    protected <T> T post(String url, Object input, TypeReference<T> type) throws GuardianClientException {
        return call(() -> restClient.post(url, input, type));
    }

    protected <T> T put(String url, Object input, TypeReference<T> type) throws GuardianClientException {
        return call(() -> restClient.put(url, input, type));
    }

    protected byte[] getBytes(String url) throws GuardianClientException {
        // The whole body is read into memory.
        return call(() -> restClient.get(url, in -> in.readAllBytes()));
    }

    /**
     * Encodes a name or an id for a url.
     */
    protected static String enc(Object value) {
        // Form encoding: a space becomes + and a slash %2F, so the name a b/c becomes a+b%2Fc and
        // stays one path segment.
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    /**
     * Builds path?key=value&amp;... from pairs; a null value is left out, a list is joined by
     * commas.
     */
    protected static String url(String path, Object... pairs) {
        StringBuilder sb = new StringBuilder(path);
        char sep = '?';
        // Pairs are read as key then value; with an odd count the last key is dropped. Keys are
        // appended unencoded. For example, url("/p", "domain", null, "page", 2, "types",
        // List.of("a", "b")) gives /p?page=2&types=a%2Cb: the null pair is skipped, so page takes
        // the ?, and the joining comma is encoded too.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                continue;
            }
            if (value instanceof List) {
                // The cast assumes string elements; a list of anything else fails when joined.
                value = String.join(",", (List<String>) value);
            }
            sb.append(sep).append(pairs[i]).append('=').append(enc(value));
            sep = '&';
        }
        return sb.toString();
    }

    @Override
    public String getComponent() {
        return component;
    }

    @Override
    public void register(String user, String password, String email, Map<String, String> userAttributes)
            throws GuardianClientException {
        UserVo userVo = new UserVo(user);
        userVo.setPassword(password);
        userVo.setEmail(email);
        userVo.setAttributes(userAttributes);
        post(REGISTER, userVo);
    }

    @Override
    public boolean authenticate(String user, String password) throws GuardianClientException {
        UserVo userVo = new UserVo(user);
        userVo.setPassword(password);
        // A null answer and a false answer both give false.
        return Boolean.TRUE.equals(post(AUTHENTICATE, userVo, BOOLEAN));
    }

    @Override
    public UserVo getUser(String user) throws GuardianClientException {
        return get(USER + enc(user), USER_VO);
    }

    @Override
    public List<UserVo> getUsers() throws GuardianClientException {
        return getUsers(null);
    }

    @Override
    public List<UserVo> getUsers(String domain) throws GuardianClientException {
        // getUsers() passes a null domain, which url leaves out, so no domain parameter is sent.
        return get(url(USERS, "domain", domain), USER_LIST);
    }

    @Override
    public PageSearchResult<UserVo> getUsers(int page, String searchKey, boolean acquireDetail)
            throws GuardianClientException {
        // Int and boolean values go through enc as well, so page 3 becomes page=3.
        return get(url(USERS_PAGE, "page", page, "searchKey", searchKey, "acquireDetail", acquireDetail),
                new TypeReference<PageSearchResult<UserVo>>() { });
    }

    @Override
    public List<RoleVo> getRoles() throws GuardianClientException {
        return get(ROLES, new TypeReference<List<RoleVo>>() { });
    }

    @Override
    public RoleVo getRole(String role) throws GuardianClientException {
        return get(ROLE + enc(role), new TypeReference<RoleVo>() { });
    }

    @Override
    public List<GroupVo> getGroups() throws GuardianClientException {
        return get(GROUPS, new TypeReference<List<GroupVo>>() { });
    }

    @Override
    public GroupVo getGroup(String group) throws GuardianClientException {
        return get(GROUP + enc(group), new TypeReference<GroupVo>() { });
    }

    @Override
    public boolean checkAccess(String user, PermissionVo permission) throws GuardianClientException {
        return checkAccess(user, Collections.singletonList(permission), false);
    }

    @Override
    public boolean checkAccess(String user, PermissionVo permission, boolean acquirePermission)
            throws GuardianClientException {
        return checkAccess(user, Collections.singletonList(permission), acquirePermission);
    }

    @Override
    public boolean checkAccess(String user, List<PermissionVo> permissions) throws GuardianClientException {
        return checkAccess(user, permissions, false);
    }

    @Override
    public boolean checkAccess(String user, List<PermissionVo> permissions, boolean acquirePermission)
            throws GuardianClientException {
        // The permissions list is the POST body, while the user and flags go in the query.
        // checkAnyAccess differs only in sending any=true. Every single-permission or short form
        // ends here, with acquirePermission false unless given.
        return Boolean.TRUE.equals(post(url(CHECK_ACCESS, "user", user, "any", false,
                "acquirePermission", acquirePermission), permissions, BOOLEAN));
    }

    @Override
    public boolean checkAnyAccess(String user, List<PermissionVo> permissions) throws GuardianClientException {
        return checkAnyAccess(user, permissions, false);
    }

    @Override
    public boolean checkAnyAccess(String user, List<PermissionVo> permissions, boolean acquirePermission)
            throws GuardianClientException {
        return Boolean.TRUE.equals(post(url(CHECK_ACCESS, "user", user, "any", true,
                "acquirePermission", acquirePermission), permissions, BOOLEAN));
    }

    @Override
    public List<PermissionVo> userPermissions(String user) throws GuardianClientException {
        return userPermissions(user, null, null, false, null);
    }

    @Override
    public List<PermissionVo> userPermissions(String user, String domain) throws GuardianClientException {
        return userPermissions(user, domain, null, false, null);
    }

    @Override
    public List<PermissionVo> userPermissions(String user, String domain, List<String> resourceTypes)
            throws GuardianClientException {
        return userPermissions(user, domain, resourceTypes, false, null);
    }

    @Override
    public List<PermissionVo> userPermissions(String user, String domain, List<String> resourceTypes,
                                              boolean acquirePermission) throws GuardianClientException {
        return userPermissions(user, domain, resourceTypes, acquirePermission, null);
    }

    @Override
    public List<PermissionVo> userPermissions(String user, String domain, List<String> resourceTypes,
                                              boolean acquirePermission, String filterExp)
            throws GuardianClientException {
        // The short forms pass a null domain, null types, false and a null filter, so their urls
        // carry only acquirePermission=false. Resource types are joined, so [a, b] becomes
        // resourceTypes=a%2Cb.
        return get(url(USER_PERMISSIONS + enc(user), "domain", domain, "resourceTypes", resourceTypes,
                "acquirePermission", acquirePermission, "filterExp", filterExp), PERMISSION_LIST);
    }

    @Override
    public List<PermissionVo> rolePermissions(String role) throws GuardianClientException {
        return rolePermissions(role, null, null, false);
    }

    @Override
    public List<PermissionVo> rolePermissions(String role, String domain) throws GuardianClientException {
        return rolePermissions(role, domain, null, false);
    }

    @Override
    public List<PermissionVo> rolePermissions(String role, String domain, List<String> resourceTypes)
            throws GuardianClientException {
        return rolePermissions(role, domain, resourceTypes, false);
    }

    @Override
    public List<PermissionVo> rolePermissions(String role, String domain, List<String> resourceTypes,
                                              boolean acquirePermission) throws GuardianClientException {
        return get(url(ROLE_PERMISSIONS + enc(role), "domain", domain, "resourceTypes", resourceTypes,
                "acquirePermission", acquirePermission), PERMISSION_LIST);
    }

    @Override
    public List<PermissionVo> groupPermissions(String group) throws GuardianClientException {
        return groupPermissions(group, null, null, false);
    }

    @Override
    public List<PermissionVo> groupPermissions(String group, String domain) throws GuardianClientException {
        return groupPermissions(group, domain, null, false);
    }

    @Override
    public List<PermissionVo> groupPermissions(String group, String domain, List<String> resourceTypes)
            throws GuardianClientException {
        return groupPermissions(group, domain, resourceTypes, false);
    }

    @Override
    public List<PermissionVo> groupPermissions(String group, String domain, List<String> resourceTypes,
                                               boolean acquirePermission) throws GuardianClientException {
        return get(url(GROUP_PERMISSIONS + enc(group), "domain", domain, "resourceTypes", resourceTypes,
                "acquirePermission", acquirePermission), PERMISSION_LIST);
    }

    @Override
    public List<PermissionVo> listPermissions() throws GuardianClientException {
        return listPermissions(null, null, false);
    }

    @Override
    public List<PermissionVo> listPermissions(String domain) throws GuardianClientException {
        return listPermissions(domain, null, false);
    }

    @Override
    public List<PermissionVo> listPermissions(String domain, List<String> resourceTypes)
            throws GuardianClientException {
        return listPermissions(domain, resourceTypes, false);
    }

    @Override
    public List<PermissionVo> listPermissions(String domain, List<String> resourceTypes, boolean includeMetadata)
            throws GuardianClientException {
        // includeMetadata takes the place that acquirePermission has in the other list queries.
        return get(url(PERMISSIONS, "domain", domain, "resourceTypes", resourceTypes,
                "includeMetadata", includeMetadata), PERMISSION_LIST);
    }

    @Override
    public List<EntityPermissionVo> searchPermissions(String permissionObj, List<String> resourceTypes)
            throws GuardianClientException {
        return searchPermissions(permissionObj, resourceTypes, false);
    }

    @Override
    public List<EntityPermissionVo> searchPermissions(String permissionObj, List<String> resourceTypes,
                                                      boolean acquirePermission) throws GuardianClientException {
        return get(url(SEARCH_PERMISSIONS, "permObj", permissionObj, "resourceTypes", resourceTypes,
                "acquirePermission", acquirePermission), ENTITY_PERMISSION_LIST);
    }

    @Override
    public List<EntityPermissionVo> searchPermissions(PermissionVo permission) throws GuardianClientException {
        // This form POSTs the permission as the body to the same resource that the query forms
        // GET.
        return post(SEARCH_PERMISSIONS, permission, ENTITY_PERMISSION_LIST);
    }

    @Override
    public List<EntityPermissionVo> searchPermissions(String domain, PrincipalType principalType, String principal,
                                                      List<String> resourceTypes) throws GuardianClientException {
        return searchPermissions(domain, principalType, principal, resourceTypes, false);
    }

    @Override
    public List<EntityPermissionVo> searchPermissions(String domain, PrincipalType principalType, String principal,
                                                      List<String> resourceTypes, boolean acquirePermission)
            throws GuardianClientException {
        // principalType is sent as its String.valueOf text.
        return get(url(SEARCH_PRINCIPAL_PERMISSIONS, "domain", domain, "principalType", principalType,
                "principal", principal, "resourceTypes", resourceTypes, "acquirePermission", acquirePermission),
                ENTITY_PERMISSION_LIST);
    }

    @Override
    public PrincipalsVo searchAuthorizedPrincipals(String permissionObj, List<String> resourceTypes, String action,
                                                   boolean terminatedAtPermObj) throws GuardianClientException {
        return get(url(AUTHORIZED_PRINCIPALS, "permObj", permissionObj, "resourceTypes", resourceTypes,
                "action", action, "terminatedAtPermObj", terminatedAtPermObj), new TypeReference<PrincipalsVo>() { });
    }

    @Override
    public List<UserVo> findOwners(String resource, boolean recursive) throws GuardianClientException {
        return get(url(OWNERS, "resource", resource, "recursive", recursive), USER_LIST);
    }

    @Override
    public List<GroupVo> findOwnedGroups(String user, boolean declaredOwner) throws GuardianClientException {
        return get(url(OWNED_GROUPS, "user", user, "declaredOwner", declaredOwner),
                new TypeReference<List<GroupVo>>() { });
    }

    @Override
    public QuotaVo readQuota(QuotaVo quotaVo) throws GuardianClientException {
        // Reading a quota is a POST, with the QuotaVo to look up as the body.
        return post(QUOTA_READ, quotaVo, new TypeReference<QuotaVo>() { });
    }

    @Override
    public List<QuotaVo> listQuotas(String quotaRealm, List<String> quotaObjName) throws GuardianClientException {
        // A list of object names is joined with commas into one quotaObjName parameter.
        return get(url(QUOTAS, "quotaRealm", quotaRealm, "quotaObjName", quotaObjName),
                new TypeReference<List<QuotaVo>>() { });
    }

    @Override
    public PwPolicyVo getPasswordPolicy() throws GuardianClientException {
        return get(PASSWORD_POLICY, new TypeReference<PwPolicyVo>() { });
    }

    @Override
    @Deprecated
    public String getToken() {
        // Reads the cookie from RestClient; it makes no request and triggers no login.
        return restClient.getCookie(AUTH_COOKIE);
    }

    @Override
    public byte[] getKeytab(String userOrPrincipal) throws GuardianClientException, IOException {
        // The name is encoded into the path, so the @ of a principal becomes %40.
        return getBytes(KEYTAB + enc(userOrPrincipal));
    }

    @Override
    public List<AccessTokenVo> getAccessTokenByOwner(String owner) throws GuardianClientException {
        return getAccessTokenByOwner(owner, false);
    }

    @Override
    public List<AccessTokenVo> getAccessTokenByOwner(String owner, boolean includeInactive)
            throws GuardianClientException {
        return get(url(TOKENS, "owner", owner, "includeInactive", includeInactive),
                new TypeReference<List<AccessTokenVo>>() { });
    }

    @Override
    public AccessTokenVo getAccessTokenById(long id) throws GuardianClientException {
        return get(TOKEN + id, TOKEN_VO);
    }

    @Override
    public AccessTokenVo verifyAccessToken(AccessTokenVo vo) throws GuardianClientException {
        return post(TOKEN_VERIFY, vo, TOKEN_VO);
    }

    /**
     * Logs in from the keytab that the server exports for the user or principal; a name without
     * a realm takes the default realm of krb5.conf.
     */
    @Override
    public UserGroupInformation getUgi(String userOrPrincipal) throws GuardianClientException {
        File keytab = null;
        try {
            // The keytab goes to a temp file because the Hadoop keytab login reads from a path.
            keytab = File.createTempFile("guardian", ".keytab");
            Files.write(keytab.toPath(), getKeytab(userOrPrincipal));
            return loginFromKeytab(new KerberosPrincipal(userOrPrincipal).getName(), keytab.getPath());
        } catch (IOException e) {
            throw new GuardianClientException(61001, e);
        } finally {
            if (keytab != null) {
                // kept while the JVM runs: the UGI logs in again from it when its ticket expires
                keytab.deleteOnExit();
            }
        }
    }

    /**
     * Logs in the client's own identity: the configured principal and keytab.
     */
    @Override
    public UserGroupInformation getUgi() throws GuardianClientException {
        try {
            // Both values are read without defaults, so both must be configured.
            return loginFromKeytab(conf.get(GuardianVars.GUARDIAN_CLIENT_PRINCIPAL.varname),
                    conf.get(GuardianVars.GUARDIAN_CLIENT_KEYTAB.varname));
        } catch (IOException e) {
            throw new GuardianClientException(61001, e);
        }
    }

    private UserGroupInformation loginFromKeytab(String principal, String keytab) throws IOException {
        // The UGI configuration is process-wide, so switching it to Kerberos here affects every
        // UGI user in the JVM. A copy of conf is changed so that this client's own conf keeps its
        // values.
        if (!UserGroupInformation.isSecurityEnabled()) {
            GuardianConfiguration kerberosConf = new GuardianConfiguration(conf);
            kerberosConf.set("hadoop.security.authentication", "kerberos");
            UserGroupInformation.setConfiguration(kerberosConf);
        }
        // Each call makes a new login and a new UGI; nothing is cached here.
        return UserGroupInformation.loginUserFromKeytabAndReturnUGI(principal, keytab);
    }

    @Override
    public UserGroupInformation getUgiByAccessToken(String tokenId) throws GuardianClientException {
        return getUgiByAccessToken(tokenId, null);
    }

    /**
     * The server verifies the token; the UGI is its owner's, who must be the owner given, if any.
     */
    @Override
    public UserGroupInformation getUgiByAccessToken(String tokenId, String owner) throws GuardianClientException {
        AccessTokenVo vo = new AccessTokenVo();
        vo.setToken(tokenId);
        vo.setOwner(owner);
        AccessTokenVo verified = verifyAccessToken(vo);
        // && binds tighter than ||: a null answer always fails, and the owner is compared only
        // when one was given, so with a null owner any verified token passes.
        if (verified == null || owner != null && !owner.equals(verified.getOwner())) {
            throw new GuardianClientException(403, "The access token is not valid for " + owner);
        }
        // createRemoteUser carries no credentials; the UGI only names the owner.
        return UserGroupInformation.createRemoteUser(verified.getOwner());
    }

    /**
     * The server validates the ticket for the service and names its user.
     */
    @Override
    public UserGroupInformation getUgiByCasTicket(String ticket, String service) throws GuardianClientException {
        // A null service is left out of the query.
        UserVo user = get(url(CAS_VALIDATE, "ticket", ticket, "service", service), USER_VO);
        if (user == null) {
            throw new GuardianClientException(403, "The CAS ticket is not valid");
        }
        return UserGroupInformation.createRemoteUser(user.getUserName());
    }

    @Override
    public UserGroupInformation getUgiByCasTicket(String ticket) throws GuardianClientException {
        return getUgiByCasTicket(ticket, null);
    }

    @Override
    public String getYarnSchedulerXml(String domain, String owner) throws GuardianClientException {
        // The body is decoded as UTF-8 text.
        return new String(getBytes(url(YARN_SCHEDULER, "domain", domain, "owner", owner)), StandardCharsets.UTF_8);
    }

    @Override
    public HealthStatus getHealthStatus() throws GuardianClientException {
        return get(HEALTH, new TypeReference<HealthStatus>() { });
    }

    @Override
    public List<PolicyVo> getPolicies() throws GuardianClientException {
        return getPolicies(null);
    }

    @Override
    public List<PolicyVo> getPolicies(String domainName) throws GuardianClientException {
        // The domain name is sent under the query key service.
        return get(url(POLICIES, "service", domainName), new TypeReference<List<PolicyVo>>() { });
    }

    @Override
    public List<StatementVo> getStatements() throws GuardianClientException {
        return getStatements(null);
    }

    @Override
    public List<StatementVo> getStatements(String policyName) throws GuardianClientException {
        // The policy name is sent under the query key service.
        return get(url(STATEMENTS, "service", policyName), new TypeReference<List<StatementVo>>() { });
    }

    @Override
    public Timestamp getPolicyUpdateTime(String domainName) throws GuardianClientException {
        return get(url(POLICY_UPDATE_TIME, "service", domainName), new TypeReference<Timestamp>() { });
    }

    @Override
    public boolean checkHasAdminRole(String user, List<String> adminRoles) throws GuardianClientException {
        // The two admin-role checks differ only in any=false and any=true, and the role list is
        // joined with commas.
        return Boolean.TRUE.equals(get(url(ADMIN_ROLE_CHECK, "user", user, "roles", adminRoles, "any", false),
                BOOLEAN));
    }

    @Override
    public boolean checkHasAnyAdminRole(String user, List<String> adminRoles) throws GuardianClientException {
        return Boolean.TRUE.equals(get(url(ADMIN_ROLE_CHECK, "user", user, "roles", adminRoles, "any", true),
                BOOLEAN));
    }

    @Override
    public Map<String, List<String>> getAdminPermissions() throws GuardianClientException {
        return get(ADMIN_PERMISSIONS, new TypeReference<Map<String, List<String>>>() { });
    }

    @Override
    public List<AdminRoleVo> getAdminRoles() throws GuardianClientException {
        return get(ADMIN_ROLES, ADMIN_ROLE_LIST);
    }

    @Override
    public AdminRoleVo getAdminRole(String role) throws GuardianClientException {
        return get(ADMIN_ROLE + enc(role), ADMIN_ROLE_VO);
    }

    @Override
    public List<UserVo> getAssignedUsers(String role) throws GuardianClientException {
        return get(ADMIN_ROLE_USERS + enc(role), USER_LIST);
    }

    @Override
    public List<PermissionVo> getGrantedPermissions(String role) throws GuardianClientException {
        return get(ADMIN_ROLE_PERMISSIONS + enc(role), PERMISSION_LIST);
    }

    @Override
    public List<AdminRoleVo> getAssignedRoles(String user) throws GuardianClientException {
        return get(ASSIGNED_ADMIN_ROLES + enc(user), ADMIN_ROLE_LIST);
    }
}
