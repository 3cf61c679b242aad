/*
 * Implements every GuardianAdmin write and listing as one REST call through helpers inherited from
 * RestClientImpl. Each call therefore gets that class's Kerberos login and its single retry on
 * 401. Creates map to POST, updates to PUT and removals to DELETE, with the object as the JSON
 * body. A name or id in the path goes through enc first. Answers are bound through the shared
 * TypeReference constants or an anonymous one. Building an instance registers the configured
 * component, as any RestClientImpl does.
 */
package io.zennenex.guardian.client.impl.rest;

import static io.zennenex.guardian.client.impl.rest.RestResource.*;

import io.zennenex.guardian.client.GuardianAdmin;
import io.zennenex.guardian.com.fasterxml.jackson.core.type.TypeReference;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.common.model.AccessTokenVo;
import io.zennenex.guardian.common.model.DomainVo;
import io.zennenex.guardian.common.model.EntityGroupVo;
import io.zennenex.guardian.common.model.EntityPermissionVo;
import io.zennenex.guardian.common.model.EntityRoleVo;
import io.zennenex.guardian.common.model.GroupVo;
import io.zennenex.guardian.common.model.PermObjVo;
import io.zennenex.guardian.common.model.PermissionVo;
import io.zennenex.guardian.common.model.PwPolicyVo;
import io.zennenex.guardian.common.model.QuotaVo;
import io.zennenex.guardian.common.model.RoleVo;
import io.zennenex.guardian.common.model.ServiceVo;
import io.zennenex.guardian.common.model.TrustRelationVo;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.internal.AdminRoleVo;
import io.zennenex.guardian.common.model.v2.PolicyVo;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * GuardianAdmin over the Guardian server's REST API, on the same connection handling as
 * RestClientImpl.
 */
public class RestAdminImpl extends RestClientImpl implements GuardianAdmin {

    public RestAdminImpl(GuardianConfiguration conf) {
        super(conf);
    }

    @Override
    public void addUser(UserVo user) throws GuardianClientException {
        post(USERS, user);
    }

    @Override
    public void updateUser(UserVo user) throws GuardianClientException {
        put(USERS, user);
    }

    @Override
    public void delUser(UserVo user) throws GuardianClientException {
        // DELETE with a JSON body: the whole UserVo travels, not only a name in the path.
        delete(USERS, user);
    }

    @Override
    public void addPermission(PermissionVo permission) throws GuardianClientException {
        post(PERMISSIONS, permission);
    }

    @Override
    public void delPermission(PermissionVo permission) throws GuardianClientException {
        delete(PERMISSIONS, permission);
    }

    @Override
    public void delPermObj(PermObjVo permObj) throws GuardianClientException {
        delete(PERM_OBJS, permObj);
    }

    @Override
    public void movePermObj(PermObjVo src, PermObjVo dest) throws GuardianClientException {
        // The body is a two-element list, source first and destination second; swapping the
        // arguments reverses the move.
        put(PERM_OBJS_MOVE, Arrays.asList(src, dest));
    }

    @Override
    public void renamePermObj(PermObjVo existingPermObj, PermObjVo newPermObj) throws GuardianClientException {
        // Same two-element body as movePermObj, with the existing object first and the new one
        // second.
        put(PERM_OBJS_RENAME, Arrays.asList(existingPermObj, newPermObj));
    }

    @Override
    public void grant(EntityPermissionVo entityPermission) throws GuardianClientException {
        post(GRANTS, entityPermission);
    }

    @Override
    public void revoke(EntityPermissionVo entityPermission) throws GuardianClientException {
        delete(GRANTS, entityPermission);
    }

    @Override
    public void addRole(RoleVo role) throws GuardianClientException {
        post(ROLES, role);
    }

    @Override
    public void updateRole(RoleVo role) throws GuardianClientException {
        put(ROLES, role);
    }

    @Override
    public void delRole(RoleVo role) throws GuardianClientException {
        delete(ROLES, role);
    }

    @Override
    public void addGroup(GroupVo group) throws GuardianClientException {
        post(GROUPS, group);
    }

    @Override
    public void updateGroup(GroupVo group) throws GuardianClientException {
        put(GROUPS, group);
    }

    @Override
    public void delGroup(GroupVo group) throws GuardianClientException {
        delete(GROUPS, group);
    }

    @Override
    public void assign(EntityRoleVo entityRole) throws GuardianClientException {
        post(ROLE_ASSIGNMENTS, entityRole);
    }

    @Override
    public void deassign(EntityRoleVo entityRole) throws GuardianClientException {
        delete(ROLE_ASSIGNMENTS, entityRole);
    }

    @Override
    public void assign(EntityGroupVo entityGroup) throws GuardianClientException {
        post(GROUP_MEMBERS, entityGroup);
    }

    @Override
    public void deassign(EntityGroupVo entityGroup) throws GuardianClientException {
        delete(GROUP_MEMBERS, entityGroup);
    }

    @Override
    public void addGroupOwner(String group, String owner) throws GuardianClientException {
        // The owner goes into EntityGroupVo's first slot and the group into its second, the
        // reverse of this method's parameter order.
        post(GROUP_OWNERS, new EntityGroupVo(owner, group));
    }

    @Override
    public void removeGroupOwner(String group, String owner) throws GuardianClientException {
        delete(GROUP_OWNERS, new EntityGroupVo(owner, group));
    }

    @Override
    public void addQuota(QuotaVo quota) throws GuardianClientException {
        post(QUOTAS, quota);
    }

    @Override
    public void updateQuota(QuotaVo quota) throws GuardianClientException {
        put(QUOTAS, quota);
    }

    @Override
    public void deleteQuota(QuotaVo quota) throws GuardianClientException {
        // Defaults to no cascade.
        deleteQuota(quota, false);
    }

    @Override
    public void deleteQuota(QuotaVo quota, boolean cascadeToDirectoryQuota) throws GuardianClientException {
        // The flag becomes a query parameter: with true the url is QUOTAS followed by
        // ?cascade=true, and with false it is ?cascade=false.
        delete(url(QUOTAS, "cascade", cascadeToDirectoryQuota), quota);
    }

    @Override
    public void deleteQuotaComponent(String compName) throws GuardianClientException {
        // The encoded component name goes into the path, and the body is null.
        delete(QUOTA_COMPONENT + enc(compName), null);
    }

    @Override
    public void lockUser(UserVo user) throws GuardianClientException {
        // Locking and unlocking are PUTs of the whole UserVo to two separate resources.
        put(USER_LOCK, user);
    }

    @Override
    public void unlockUser(UserVo user) throws GuardianClientException {
        put(USER_UNLOCK, user);
    }

    @Override
    public List<ServiceVo> listRegisteredServices() throws GuardianClientException {
        // The anonymous TypeReference subclass keeps the List<ServiceVo> element type for JSON
        // binding, which a plain class literal would lose to erasure.
        return get(SERVICES, new TypeReference<List<ServiceVo>>() { });
    }

    @Override
    public void removeService(ServiceVo service) throws GuardianClientException {
        delete(SERVICES, service);
    }

    @Override
    public void updatePasswordPolicy(PwPolicyVo pwPolicy) throws GuardianClientException {
        put(PASSWORD_POLICY, pwPolicy);
    }

    @Override
    public void addTrustRelation(TrustRelationVo tr) throws GuardianClientException {
        post(TRUST_RELATIONS, tr);
    }

    @Override
    public void delTrustRelation(TrustRelationVo tr) throws GuardianClientException {
        delete(TRUST_RELATIONS, tr);
    }

    @Override
    public List<TrustRelationVo> listTrustRelations() throws GuardianClientException {
        return get(TRUST_RELATIONS, new TypeReference<List<TrustRelationVo>>() { });
    }

    @Override
    public void addDomain(DomainVo domain) throws GuardianClientException {
        post(DOMAINS, domain);
    }

    @Override
    public void updateDomain(DomainVo domain) throws GuardianClientException {
        put(DOMAINS, domain);
    }

    @Override
    public void delDomain(String domain) throws GuardianClientException {
        // Unlike addDomain and updateDomain, removal sends only the encoded name in the path, with
        // no body.
        delete(DOMAIN + enc(domain), null);
    }

    @Override
    public DomainVo getLocalDomain() throws GuardianClientException {
        return get(LOCAL_DOMAIN, new TypeReference<DomainVo>() { });
    }

    @Override
    public byte[] generateKeytabs(List<String> principals) throws GuardianClientException, IOException {
        // Calls RestClient directly, because no inherited helper both posts a body and reads raw
        // bytes. Going through call still applies the login and the 401 retry, and the consumer
        // reads the whole keytab into memory.
        return call(() -> restClient.post(KEYTABS, principals, in -> in.readAllBytes()));
    }

    @Override
    public AccessTokenVo createAccessToken(AccessTokenVo vo) throws GuardianClientException {
        // Returns the server's answer, not the vo passed in.
        return post(TOKENS, vo, TOKEN_VO);
    }

    @Override
    public AccessTokenVo updateAccessTokenVo(AccessTokenVo vo) throws GuardianClientException {
        return put(TOKENS, vo, TOKEN_VO);
    }

    @Override
    public void deleteAccessTokenVo(long id) throws GuardianClientException {
        // A long id needs no encoding; its digits are appended to TOKEN, so id 42 gives TOKEN
        // followed by 42.
        delete(TOKEN + id, null);
    }

    @Override
    public PolicyVo addPolicy(PolicyVo vo) throws GuardianClientException {
        return post(POLICIES, vo, POLICY_VO);
    }

    @Override
    public void deletePolicy(long id) throws GuardianClientException {
        delete(POLICY + id, null);
    }

    @Override
    public PolicyVo updatePolicy(PolicyVo vo) throws GuardianClientException {
        return put(POLICIES, vo, POLICY_VO);
    }

    @Override
    public AdminRoleVo addAdminRole(AdminRoleVo roleVo) throws GuardianClientException {
        return post(ADMIN_ROLES, roleVo, ADMIN_ROLE_VO);
    }

    @Override
    public void deleteAdminRole(String name) throws GuardianClientException {
        delete(ADMIN_ROLE + enc(name), null);
    }

    @Override
    public AdminRoleVo updateAdminRole(String name, AdminRoleVo roleVo) throws GuardianClientException {
        // The encoded name in the path picks the role, and roleVo is sent as the body.
        return put(ADMIN_ROLE + enc(name), roleVo, ADMIN_ROLE_VO);
    }

    @Override
    public void assignAdminRole(EntityRoleVo adminRole) throws GuardianClientException {
        post(ADMIN_ROLE_ASSIGNMENTS, adminRole);
    }

    @Override
    public void deassignAdminRole(EntityRoleVo adminRole) throws GuardianClientException {
        delete(ADMIN_ROLE_ASSIGNMENTS, adminRole);
    }

    @Override
    public void grantAdminPermission(String name, PermissionVo permission) throws GuardianClientException {
        // The role name is appended to ADMIN_ROLE_PERMISSIONS and the permission is the body;
        // revokeAdminPermission uses the same url with DELETE.
        post(ADMIN_ROLE_PERMISSIONS + enc(name), permission);
    }

    @Override
    public void revokeAdminPermission(String name, PermissionVo permission) throws GuardianClientException {
        delete(ADMIN_ROLE_PERMISSIONS + enc(name), permission);
    }
}
