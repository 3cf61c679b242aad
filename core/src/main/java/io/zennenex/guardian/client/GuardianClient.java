/*
 * Declares the read and check side of the client API: registration and password authentication,
 * and lookups of users, roles and groups. It also covers permission checks and listings, quotas,
 * the password policy, keytabs, access tokens, Hadoop UserGroupInformation logins, YARN scheduler
 * XML, health status, v2 policies and admin roles. Many calls come as overload ladders in which
 * each longer form adds one argument, such as domain, resourceTypes, acquirePermission or
 * filterExp. Instances can be obtained from GuardianClientFactory, and failures surface as
 * GuardianClientException.
 */
package io.zennenex.guardian.client;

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
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.internal.AdminRoleVo;
import io.zennenex.guardian.common.model.metrics.HealthStatus;
import io.zennenex.guardian.common.model.v2.PolicyVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.security.UserGroupInformation;

public interface GuardianClient extends GuardianInterface {

    /* registration & authentication */
    void register(String user, String password, String email, Map<String, String> userAttributes)
            throws GuardianClientException;

    /**
     * Takes the plain password and answers with a boolean rather than a token or session object.
     */
    boolean authenticate(String user, String password) throws GuardianClientException;

    /* Users, Roles, Groups */
    UserVo getUser(String user) throws GuardianClientException;

    List<UserVo> getUsers() throws GuardianClientException;

    /**
     * Overload of getUsers limited to one domain.
     */
    List<UserVo> getUsers(String domain) throws GuardianClientException;

    /**
     * Paged form that returns a PageSearchResult instead of a List, taking an int page index
     * alongside a search key and an acquireDetail flag.
     */
    PageSearchResult<UserVo> getUsers(int page, String searchKey, boolean acquireDetail)
            throws GuardianClientException;

    List<RoleVo> getRoles() throws GuardianClientException;

    RoleVo getRole(String role) throws GuardianClientException;

    List<GroupVo> getGroups() throws GuardianClientException;

    GroupVo getGroup(String group) throws GuardianClientException;

    /* permissions & quotas */

    boolean checkAccess(String user, PermissionVo permission) throws GuardianClientException;

    /**
     * Each checkAccess form, single and list, has a variant with a trailing acquirePermission
     * flag.
     */
    boolean checkAccess(String user, PermissionVo permission, boolean acquirePermission)
            throws GuardianClientException;

    /**
     * List form of checkAccess; checkAnyAccess below mirrors both list signatures.
     */
    boolean checkAccess(String user, List<PermissionVo> permissions) throws GuardianClientException;

    boolean checkAccess(String user, List<PermissionVo> permissions, boolean acquirePermission)
            throws GuardianClientException;

    boolean checkAnyAccess(String user, List<PermissionVo> permissions) throws GuardianClientException;

    boolean checkAnyAccess(String user, List<PermissionVo> permissions, boolean acquirePermission)
            throws GuardianClientException;

    /**
     * Start of an overload ladder: each later userPermissions form adds domain, then
     * resourceTypes, then acquirePermission, then filterExp.
     */
    List<PermissionVo> userPermissions(String user) throws GuardianClientException;

    List<PermissionVo> userPermissions(String user, String domain) throws GuardianClientException;

    List<PermissionVo> userPermissions(String user, String domain, List<String> resourceTypes)
        throws GuardianClientException;

    List<PermissionVo> userPermissions(String user, String domain, List<String> resourceTypes,
                                       boolean acquirePermission) throws GuardianClientException;

    List<PermissionVo> userPermissions(String user, String domain, List<String> resourceTypes,
                                       boolean acquirePermission, String filterExp) throws GuardianClientException;

    /**
     * rolePermissions and groupPermissions follow the same ladder as userPermissions but stop at
     * acquirePermission, with no filterExp form.
     */
    List<PermissionVo> rolePermissions(String role) throws GuardianClientException;

    List<PermissionVo> rolePermissions(String role, String domain) throws GuardianClientException;

    List<PermissionVo> rolePermissions(String role, String domain, List<String> resourceTypes)
        throws GuardianClientException;

    List<PermissionVo> rolePermissions(String role, String domain, List<String> resourceTypes,
                                       boolean acquirePermission) throws GuardianClientException;

    List<PermissionVo> groupPermissions(String group) throws GuardianClientException;

    List<PermissionVo> groupPermissions(String group, String domain) throws GuardianClientException;

    List<PermissionVo> groupPermissions(String group, String domain, List<String> resourceTypes)
        throws GuardianClientException;

    List<PermissionVo> groupPermissions(String group, String domain, List<String> resourceTypes,
                                        boolean acquirePermission) throws GuardianClientException;

    /**
     * listPermissions grows from no arguments to domain, then resourceTypes, then an
     * includeMetadata flag.
     */
    List<PermissionVo> listPermissions() throws GuardianClientException;

    List<PermissionVo> listPermissions(String domain) throws GuardianClientException;

    List<PermissionVo> listPermissions(String domain, List<String> resourceTypes) throws GuardianClientException;

    List<PermissionVo> listPermissions(String domain, List<String> resourceTypes, boolean includeMetadata)
            throws GuardianClientException;

    /**
     * searchPermissions returns EntityPermissionVo rather than the PermissionVo lists above, and
     * can be keyed by permission object, by a PermissionVo, or by domain, principal type and
     * principal.
     */
    List<EntityPermissionVo> searchPermissions(String permissionObj, List<String> resourceTypes)
        throws GuardianClientException;

    List<EntityPermissionVo> searchPermissions(String permissionObj, List<String> resourceTypes,
                                                      boolean acquirePermission) throws GuardianClientException;

    List<EntityPermissionVo> searchPermissions(PermissionVo permission) throws GuardianClientException;

    List<EntityPermissionVo> searchPermissions(String domain, PrincipalType principalType, String principal, List<String> resourceTypes)
        throws GuardianClientException;

    List<EntityPermissionVo> searchPermissions(String domain, PrincipalType principalType, String principal, List<String> resourceTypes,
                                                      boolean acquirePermission) throws GuardianClientException;

    /**
     * Answers with a PrincipalsVo for one permission object, its resource types and an action;
     * terminatedAtPermObj is a required flag.
     */
    PrincipalsVo searchAuthorizedPrincipals(
            String permissionObj, List<String> resourceTypes, String action,
            boolean terminatedAtPermObj) throws GuardianClientException;

    List<UserVo> findOwners(String resource, boolean recursive) throws GuardianClientException;

    /**
     * declaredOwner is a flag passed with the user name, while findOwners above takes a recursive
     * flag instead.
     */
    List<GroupVo> findOwnedGroups(String user, boolean declaredOwner) throws GuardianClientException;

    /* quotas */
    QuotaVo readQuota(QuotaVo quotaVo) throws GuardianClientException;

    /**
     * Quotas can be read one at a time from a QuotaVo, or listed for a realm and a list of object
     * names.
     */
    List<QuotaVo> listQuotas(String quotaRealm, List<String> quotaObjName) throws GuardianClientException;

    /* password policy */
    PwPolicyVo getPasswordPolicy() throws GuardianClientException;

    /**
     * Deprecated and, unlike the other methods, declares no GuardianClientException.
     */
    @Deprecated
    String getToken();

    /**
     * Get a keytab for a user/service by either username or principal
     *
     * @param userOrPrincipal String
     * @return byte[]
     */
    byte[] getKeytab(String userOrPrincipal) throws GuardianClientException, IOException;

    /**
     * The one-argument form omits includeInactive; the two-argument form states it explicitly.
     */
    List<AccessTokenVo> getAccessTokenByOwner(String owner) throws GuardianClientException;

    List<AccessTokenVo> getAccessTokenByOwner(String owner, boolean includeInactive) throws GuardianClientException;

    AccessTokenVo getAccessTokenById(long id) throws GuardianClientException;

    /**
     * Takes and returns an AccessTokenVo, so the answer is an object rather than a boolean.
     */
    AccessTokenVo verifyAccessToken(AccessTokenVo vo) throws GuardianClientException;

    /**
     * getUgi returns a Hadoop UserGroupInformation for a user or principal; the no-argument form
     * names no identity at all.
     */
    UserGroupInformation getUgi(String userOrPrincipal) throws GuardianClientException;

    UserGroupInformation getUgi() throws GuardianClientException;

    /**
     * Access-token logins come with and without an owner argument.
     */
    UserGroupInformation getUgiByAccessToken(String tokenId) throws GuardianClientException;

    UserGroupInformation getUgiByAccessToken(String tokenId, String owner) throws GuardianClientException;

    /**
     * CAS ticket logins come with and without a service argument.
     */
    UserGroupInformation getUgiByCasTicket(String ticket, String service) throws GuardianClientException;

    UserGroupInformation getUgiByCasTicket(String ticket) throws GuardianClientException;

    /**
     * Get YARN scheduler configuration XML for given domain
     *
     * @param domain The domain name
     * @param owner  The user
     * @return The xml string
     */
    String getYarnSchedulerXml(String domain, String owner) throws GuardianClientException;

    HealthStatus getHealthStatus() throws GuardianClientException;

    List<PolicyVo> getPolicies() throws GuardianClientException;

    List<PolicyVo> getPolicies(String domainName) throws GuardianClientException;

    /**
     * Statements can be listed in full or for one named policy.
     */
    List<StatementVo> getStatements() throws GuardianClientException;

    List<StatementVo> getStatements(String policyName) throws GuardianClientException;

    /**
     * Returns a java.sql.Timestamp for one domain's policies.
     */
    Timestamp getPolicyUpdateTime(String domainName) throws GuardianClientException;

    /**
     * Test whether a user has all admin roles in list
     *
     * @param user String
     * @return boolean
     */
    boolean checkHasAdminRole(String user, List<String> adminRoles) throws GuardianClientException;

    /**
     * Test whether a user has an admin role in adminRoles
     *
     * @param user String
     * @return boolean
     */
    boolean checkHasAnyAdminRole(String user, List<String> adminRoles) throws GuardianClientException;

    /**
     * Get a map of all admin role/permissions mappings in Guardian
     *
     * @return admin role/permissions mappings
     */
    Map<String, List<String>> getAdminPermissions() throws GuardianClientException;

    /**
     * Admin-role reads: all roles, one role by name, the users assigned to a role, the permissions
     * granted to a role and the roles assigned to a user.
     */
    List<AdminRoleVo> getAdminRoles() throws GuardianClientException;

    AdminRoleVo getAdminRole(String role) throws GuardianClientException;

    List<UserVo> getAssignedUsers(String role) throws GuardianClientException;

    List<PermissionVo> getGrantedPermissions(String role) throws GuardianClientException;

    List<AdminRoleVo> getAssignedRoles(String user) throws GuardianClientException;

}
