/*
 * Declares the write side of the client API: creating, changing and removing users, roles, groups,
 * permissions, quotas, services, trust relations, domains, access tokens, policies and admin
 * roles, plus granting and assigning between them. Instances can be obtained through
 * GuardianAdminFactory, and every operation reports failure as GuardianClientException;
 * generateKeytabs also declares IOException. Most lookups are declared on GuardianClient, which
 * shares the GuardianInterface parent.
 */
package io.zennenex.guardian.client;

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
import java.util.List;

public interface GuardianAdmin extends GuardianInterface {

    /* metadata management */

    void addUser(UserVo user) throws GuardianClientException;

    void updateUser(UserVo user) throws GuardianClientException;

    void delUser(UserVo user) throws GuardianClientException;

    void addPermission(PermissionVo permission) throws GuardianClientException;

    void delPermission(PermissionVo permission) throws GuardianClientException;

    void delPermObj(PermObjVo permObj) throws GuardianClientException;

    /**
     * Takes both the source and the target object, whereas renamePermObj pairs the existing object
     * with its new form.
     */
    void movePermObj(PermObjVo src, PermObjVo dest) throws GuardianClientException;

    void renamePermObj(PermObjVo existingPermObj, PermObjVo newPermObj) throws GuardianClientException;

    /**
     * grant and revoke share one argument type, EntityPermissionVo.
     */
    void grant(EntityPermissionVo entityPermission) throws GuardianClientException;

    void revoke(EntityPermissionVo entityPermission) throws GuardianClientException;

    void addRole(RoleVo role) throws GuardianClientException;

    void updateRole(RoleVo role) throws GuardianClientException;

    void delRole(RoleVo role) throws GuardianClientException;

    void addGroup(GroupVo group) throws GuardianClientException;

    void updateGroup(GroupVo group) throws GuardianClientException;

    void delGroup(GroupVo group) throws GuardianClientException;

    /**
     * assign and deassign are overloaded: this pair takes EntityRoleVo, the next pair
     * EntityGroupVo.
     */
    void assign(EntityRoleVo entityRole) throws GuardianClientException;

    void deassign(EntityRoleVo entityRole) throws GuardianClientException;

    void assign(EntityGroupVo entityGroup) throws GuardianClientException;

    void deassign(EntityGroupVo entityGroup) throws GuardianClientException;

    /**
     * Group owners are passed as plain names rather than value objects.
     */
    void addGroupOwner(String group, String owner) throws GuardianClientException;

    void removeGroupOwner(String group, String owner) throws GuardianClientException;

    void addQuota(QuotaVo quota) throws GuardianClientException;

    void updateQuota(QuotaVo quota) throws GuardianClientException;

    void deleteQuota(QuotaVo quota) throws GuardianClientException;

    /**
     * Overload of deleteQuota with an explicit cascadeToDirectoryQuota flag; the one-argument form
     * leaves that choice to the implementation.
     */
    void deleteQuota(QuotaVo quota, boolean cascadeToDirectoryQuota) throws GuardianClientException;

    void deleteQuotaComponent(String compName) throws GuardianClientException;

    void lockUser(UserVo user) throws GuardianClientException;

    void unlockUser(UserVo user) throws GuardianClientException;

    /**
     * One of the few reads declared here rather than on GuardianClient, along with
     * listTrustRelations and getLocalDomain.
     */
    List<ServiceVo> listRegisteredServices() throws GuardianClientException;

    void removeService(ServiceVo service) throws GuardianClientException;

    void updatePasswordPolicy(PwPolicyVo pwPolicy) throws GuardianClientException;

    void addTrustRelation(TrustRelationVo tr) throws GuardianClientException;

    void delTrustRelation(TrustRelationVo tr) throws GuardianClientException;

    List<TrustRelationVo> listTrustRelations() throws GuardianClientException;

    void addDomain(DomainVo domain) throws GuardianClientException;

    void updateDomain(DomainVo domain) throws GuardianClientException;

    /**
     * Domains are deleted by name, while add and update take a DomainVo.
     */
    void delDomain(String domain) throws GuardianClientException;

    DomainVo getLocalDomain() throws GuardianClientException;

    /**
     * Returns keytab content as raw bytes for the listed principals, and declares IOException
     * besides GuardianClientException.
     */
    byte[] generateKeytabs(List<String> principals) throws GuardianClientException, IOException;

    /**
     * Create and update return an AccessTokenVo, while deletion takes only the numeric id.
     */
    AccessTokenVo createAccessToken(AccessTokenVo vo) throws GuardianClientException;

    AccessTokenVo updateAccessTokenVo(AccessTokenVo vo) throws GuardianClientException;

    void deleteAccessTokenVo(long id) throws GuardianClientException;

    /**
     * Policies follow the same pattern: add and update return a PolicyVo, and delete takes an id.
     */
    PolicyVo addPolicy(PolicyVo vo) throws GuardianClientException;

    void deletePolicy(long id) throws GuardianClientException;

    PolicyVo updatePolicy(PolicyVo vo) throws GuardianClientException;

    /* admin related functions */

    AdminRoleVo addAdminRole(AdminRoleVo roleVo) throws GuardianClientException;

    void deleteAdminRole(String name) throws GuardianClientException;

    /**
     * The role name is passed apart from roleVo, and the updated role is returned.
     */
    AdminRoleVo updateAdminRole(String name, AdminRoleVo roleVo) throws GuardianClientException;

    /**
     * Admin roles are assigned through the same EntityRoleVo type used for ordinary roles.
     */
    void assignAdminRole(EntityRoleVo adminRole) throws GuardianClientException;

    void deassignAdminRole(EntityRoleVo adminRole) throws GuardianClientException;

    /**
     * Admin permissions are addressed by role name plus a PermissionVo.
     */
    void grantAdminPermission(String name, PermissionVo permission) throws GuardianClientException;

    void revokeAdminPermission(String name, PermissionVo permission) throws GuardianClientException;

}
