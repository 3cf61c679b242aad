package io.zennenex.guardian.stub;

import static org.junit.Assert.*;

import io.zennenex.guardian.client.GuardianAdmin;
import io.zennenex.guardian.client.GuardianAdminFactory;
import io.zennenex.guardian.client.GuardianClient;
import io.zennenex.guardian.client.GuardianClientFactory;
import io.zennenex.guardian.client.PageSearchResult;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.exception.GuardianClientException;
import io.zennenex.guardian.common.model.AccessTokenVo;
import io.zennenex.guardian.common.model.DomainVo;
import io.zennenex.guardian.common.model.EntityGroupVo;
import io.zennenex.guardian.common.model.EntityPermissionVo;
import io.zennenex.guardian.common.model.EntityRoleVo;
import io.zennenex.guardian.common.model.GroupVo;
import io.zennenex.guardian.common.model.PermObjVo;
import io.zennenex.guardian.common.model.PermissionVo;
import io.zennenex.guardian.common.model.PrincipalType;
import io.zennenex.guardian.common.model.PwPolicyVo;
import io.zennenex.guardian.common.model.QuotaVo;
import io.zennenex.guardian.common.model.RoleVo;
import io.zennenex.guardian.common.model.ServiceVo;
import io.zennenex.guardian.common.model.TrustRelationVo;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.internal.AdminRoleVo;
import io.zennenex.guardian.common.model.v2.PolicyVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client and admin API through their factories against the server stand-in.
 */
public class ClientAdminTest {

    static GuardianServerStub stub;
    static GuardianConfiguration conf;
    static GuardianClient client;
    static GuardianAdmin admin;

    @BeforeClass
    public static void setUp() throws Exception {
        stub = StubSupport.start(false);
        conf = StubSupport.conf("localhost:" + stub.getPort(), "hdfs");
        client = GuardianClientFactory.getInstance(conf);
        admin = GuardianAdminFactory.getInstance(conf);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        stub.stop();
    }

    static UserVo user(String name, String password) {
        UserVo user = new UserVo(name);
        user.setPassword(password);
        user.setDomain("d1");
        return user;
    }

    static List<String> names(List<?> vos) {
        return vos.stream().map(v -> v instanceof UserVo ? ((UserVo) v).getUserName()
                : v instanceof GroupVo ? ((GroupVo) v).getGroupName() : ((RoleVo) v).getRoleName())
                .collect(Collectors.toList());
    }

    @Test
    public void factoriesKeepOneInstancePerEqualConfigurationAndRejectABadImplementation() throws Exception {
        GuardianConfiguration equal = StubSupport.conf("localhost:" + stub.getPort(), "hdfs");
        assertSame(client, GuardianClientFactory.getInstance(equal));
        assertSame(admin, GuardianAdminFactory.getInstance(equal));
        assertNotSame(client, GuardianClientFactory.getInstance(StubSupport.conf("localhost:" + stub.getPort(), "hive")));
        equal.set(GuardianVars.GUARDIAN_CONNECTION_CLIENT_IMPL.varname, "SOAP");
        try {
            GuardianClientFactory.getInstance(equal);
            fail();
        } catch (GuardianClientException e) {
            assertEquals(50110, e.getErrorCode());
        }
    }

    @Test
    public void users() throws Exception {
        client.register("alice", "secret1", "alice@x.io", Collections.singletonMap("team", "a"));
        assertTrue(client.authenticate("alice", "secret1"));
        assertFalse(client.authenticate("alice", "wrong"));
        UserVo bob = user("bob", "pw-bob");
        bob.setDomain("d-users");
        admin.addUser(bob);
        bob.setPassword(null);
        bob.setEmail("bob@x.io");
        admin.updateUser(bob);
        assertEquals("bob@x.io", client.getUser("bob").getEmail());
        assertTrue(client.authenticate("bob", "pw-bob"));
        admin.lockUser(bob);
        assertFalse(client.authenticate("bob", "pw-bob"));
        admin.unlockUser(bob);
        assertTrue(client.authenticate("bob", "pw-bob"));
        assertTrue(names(client.getUsers()).containsAll(Arrays.asList("alice", "bob")));
        assertEquals(Collections.singletonList("bob"), names(client.getUsers("d-users")));
        for (int i = 0; i < 12; i++) {
            admin.addUser(user("page" + i, null));
        }
        PageSearchResult<UserVo> page = client.getUsers(2, "page", false);
        assertEquals(12, page.getTotal());
        assertEquals(Arrays.asList("page8", "page9"), names(page.getResults()));
        admin.delUser(bob);
        try {
            client.getUser("bob");
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40400, e.getErrorCode());
        }
    }

    @Test
    public void groups() throws Exception {
        admin.addUser(user("gina", null));
        admin.addGroup(new GroupVo("dev"));
        GroupVo dev = new GroupVo("dev");
        dev.setDescription("developers");
        admin.updateGroup(dev);
        assertEquals("developers", client.getGroup("dev").getDescription());
        admin.assign(new EntityGroupVo("gina", "dev"));
        assertEquals(Collections.singletonList("dev"), client.getUser("gina").getGroups());
        admin.addGroupOwner("dev", "gina");
        assertEquals(Collections.singletonList("dev"), names(client.findOwnedGroups("gina", true)));
        admin.removeGroupOwner("dev", "gina");
        assertTrue(client.findOwnedGroups("gina", true).isEmpty());
        admin.deassign(new EntityGroupVo("gina", "dev"));
        assertTrue(client.getUser("gina").getGroups().isEmpty());
        admin.addGroup(new GroupVo("ops"));
        assertTrue(names(client.getGroups()).containsAll(Arrays.asList("dev", "ops")));
        admin.delGroup(new GroupVo("ops"));
        assertFalse(names(client.getGroups()).contains("ops"));
    }

    @Test
    public void roles() throws Exception {
        admin.addUser(user("rita", null));
        admin.addRole(new RoleVo("auditor"));
        RoleVo auditor = new RoleVo("auditor");
        auditor.setDescription("reads logs");
        admin.updateRole(auditor);
        assertEquals("reads logs", client.getRole("auditor").getDescription());
        assertTrue(names(client.getRoles()).contains("auditor"));
        admin.assign(new EntityRoleVo(PrincipalType.USER, "rita", "auditor"));
        assertEquals(Collections.singletonList("auditor"), client.getUser("rita").getRoles());
        admin.deassign(new EntityRoleVo(PrincipalType.USER, "rita", "auditor"));
        assertTrue(client.getUser("rita").getRoles().isEmpty());
        admin.delRole(auditor);
        assertFalse(names(client.getRoles()).contains("auditor"));
    }

    @Test
    public void permissionsThroughOwnGroupAndRoleGrants() throws Exception {
        admin.addUser(user("pat", null));
        admin.addGroup(new GroupVo("analysts"));
        admin.addRole(new RoleVo("reader"));
        admin.assign(new EntityGroupVo("pat", "analysts"));
        admin.assign(new EntityRoleVo(PrincipalType.GROUP, "analysts", "reader"));
        PermissionVo own = new PermissionVo("d1", "HDFS", "/data/own", "WRITE");
        PermissionVo viaGroup = new PermissionVo("d1", "HDFS", "/data/shared", "READ");
        PermissionVo viaRole = new PermissionVo("d1", "HIVE", "db1", "SELECT");
        PermissionVo other = new PermissionVo("d2", "HDFS", "/other", "READ");
        admin.addPermission(other);
        admin.grant(new EntityPermissionVo(PrincipalType.USER, "pat", own));
        admin.grant(new EntityPermissionVo(PrincipalType.GROUP, "analysts", viaGroup));
        admin.grant(new EntityPermissionVo(PrincipalType.ROLE, "reader", viaRole));
        admin.grant(new EntityPermissionVo(PrincipalType.USER, "pat",
                new PermissionVo("d1", "HDFS", "/data", "OWNER")));

        assertTrue(client.checkAccess("pat", viaRole));
        assertTrue(client.checkAccess("pat", viaGroup, true));
        assertTrue(client.checkAccess("pat", Arrays.asList(own, viaGroup)));
        assertFalse(client.checkAccess("pat", Arrays.asList(own, other), false));
        assertTrue(client.checkAnyAccess("pat", Arrays.asList(own, other)));
        assertFalse(client.checkAnyAccess("pat", Collections.singletonList(other), true));

        assertEquals(4, client.userPermissions("pat").size());
        assertEquals(3, client.userPermissions("pat", "d1", Collections.singletonList("HDFS")).size());
        assertEquals(Collections.singletonList(own),
                client.userPermissions("pat", "d1", null, false, "/data/o.*"));
        assertEquals(Collections.singletonList(viaRole), client.rolePermissions("reader", "d1"));
        assertEquals(Collections.singletonList(viaGroup), client.groupPermissions("analysts"));
        assertEquals(Collections.singletonList(other), client.listPermissions("d2", Collections.singletonList("HDFS")));
        assertEquals("pat", client.searchPermissions("/data/own", Collections.singletonList("HDFS"))
                .get(0).getEntityName());
        assertEquals(PrincipalType.GROUP, client.searchPermissions(viaGroup).get(0).getPrincipalType());
        assertEquals(2, client.searchPermissions("d1", PrincipalType.USER, "pat",
                Collections.singletonList("HDFS")).size());
        assertEquals(Collections.singletonList("analysts"), client.searchAuthorizedPrincipals("/data/shared",
                Collections.singletonList("HDFS"), "READ", true).getGroups());
        assertEquals(Collections.singletonList("pat"), names(client.findOwners("/data/own/file", true)));
        assertTrue(client.findOwners("/data/own/file", false).isEmpty());

        admin.movePermObj(new PermObjVo("d1", "HDFS", "/data/shared"), new PermObjVo("d1", "HDFS", "/archive/shared"));
        assertTrue(client.checkAccess("pat", new PermissionVo("d1", "HDFS", "/archive/shared", "READ")));
        assertFalse(client.checkAccess("pat", viaGroup));
        admin.renamePermObj(new PermObjVo("d1", "HDFS", "/data/own"), new PermObjVo("d1", "HDFS", "/data/mine"));
        assertTrue(client.checkAccess("pat", new PermissionVo("d1", "HDFS", "/data/mine", "WRITE")));
        admin.delPermObj(new PermObjVo("d1", "HDFS", "/data/mine"));
        assertFalse(client.checkAccess("pat", new PermissionVo("d1", "HDFS", "/data/mine", "WRITE")));
        admin.revoke(new EntityPermissionVo(PrincipalType.ROLE, "reader", viaRole));
        assertFalse(client.checkAccess("pat", viaRole));
        admin.delPermission(other);
        assertTrue(client.listPermissions("d2").isEmpty());
    }

    static QuotaVo quota(String objName, long memory) {
        QuotaVo quota = new QuotaVo();
        quota.setComponent("yarn");
        quota.setQuotaRealm("q1");
        quota.setQuotaObjName(objName);
        quota.setQuotas(Collections.singletonMap("maxMemoryMb", memory));
        return quota;
    }

    @Test
    public void quotas() throws Exception {
        admin.addQuota(quota("root", 100));
        admin.addQuota(quota("root/etl", 50));
        admin.addQuota(quota("adhoc", 10));
        admin.updateQuota(quota("adhoc", 20));
        assertEquals(Long.valueOf(20), client.readQuota(quota("adhoc", 0)).getQuotas().get("maxMemoryMb"));
        assertEquals(2, client.listQuotas("q1", Arrays.asList("root", "adhoc")).size());
        String xml = client.getYarnSchedulerXml("q1", "alice");
        assertTrue(xml, xml.contains("<queue name=\"adhoc\">") && xml.contains("<maxMemoryMb>20</maxMemoryMb>"));
        admin.deleteQuota(quota("root", 0), true);
        assertEquals(1, client.listQuotas("q1", null).size());
        admin.deleteQuota(quota("adhoc", 0));
        admin.addQuota(quota("again", 1));
        admin.deleteQuotaComponent("yarn");
        assertTrue(client.listQuotas("q1", null).isEmpty());
    }

    @Test
    public void servicesPasswordPolicyTrustsDomainsAndHealth() throws Exception {
        assertTrue(admin.listRegisteredServices().stream().anyMatch(s -> "hdfs".equals(s.getName())));
        admin.removeService(new ServiceVo("hdfs"));
        assertFalse(admin.listRegisteredServices().stream().anyMatch(s -> "hdfs".equals(s.getName())));

        PwPolicyVo policy = new PwPolicyVo();
        policy.setMinLength(6);
        admin.updatePasswordPolicy(policy);
        assertEquals(6, client.getPasswordPolicy().getMinLength());
        try {
            client.register("shorty", "abc", null, null);
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40001, e.getErrorCode());
        } finally {
            admin.updatePasswordPolicy(new PwPolicyVo());
        }

        TrustRelationVo trust = new TrustRelationVo();
        trust.setRealm("OTHER.IO");
        admin.addTrustRelation(trust);
        assertEquals("OTHER.IO", admin.listTrustRelations().get(0).getRealm());
        admin.delTrustRelation(trust);
        assertTrue(admin.listTrustRelations().isEmpty());

        DomainVo domain = new DomainVo();
        domain.setDomainName("sales");
        admin.addDomain(domain);
        domain.setDescription("changed");
        admin.updateDomain(domain);
        admin.delDomain("sales");
        assertEquals("guardian.io", admin.getLocalDomain().getDomainName());
        try {
            admin.delDomain("sales");
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40002, e.getErrorCode());
        }
        assertEquals("HEALTHY", client.getHealthStatus().getStatus());
    }

    @Test
    public void accessTokens() throws Exception {
        admin.addUser(user("tom", null));
        AccessTokenVo vo = new AccessTokenVo();
        vo.setOwner("tom");
        AccessTokenVo created = admin.createAccessToken(vo);
        assertEquals(created.getToken(), client.getAccessTokenById(created.getId()).getToken());
        assertEquals("tom", client.verifyAccessToken(created).getOwner());
        assertEquals("tom", client.getUgiByAccessToken(created.getToken(), "tom").getShortUserName());
        try {
            client.getUgiByAccessToken(created.getToken(), "eve");
            fail();
        } catch (GuardianClientException e) {
            assertEquals(403, e.getErrorCode());
        }
        created.setActive(false);
        admin.updateAccessTokenVo(created);
        assertTrue(client.getAccessTokenByOwner("tom").isEmpty());
        assertEquals(1, client.getAccessTokenByOwner("tom", true).size());
        try {
            client.getUgiByAccessToken(created.getToken());
            fail();
        } catch (GuardianClientException e) {
            assertEquals(40300, e.getErrorCode());
        }
        admin.deleteAccessTokenVo(created.getId());
        assertTrue(client.getAccessTokenByOwner("tom", true).isEmpty());
    }

    @Test
    public void policiesMoveTheServiceUpdateTime() throws Exception {
        PolicyVo policy = new PolicyVo();
        policy.setName("p1");
        policy.setServiceName("kafka");
        policy.setStatements(Collections.singletonList(new StatementVo()));
        assertNull(client.getPolicyUpdateTime("kafka"));
        PolicyVo added = admin.addPolicy(policy);
        java.sql.Timestamp first = client.getPolicyUpdateTime("kafka");
        assertEquals(added.getId(), client.getStatements("kafka").get(0).getPolicyId());
        added.setDescription("changed");
        admin.updatePolicy(added);
        assertTrue(client.getPolicyUpdateTime("kafka").after(first));
        assertEquals("changed", client.getPolicies("kafka").get(0).getDescription());
        assertEquals(1, client.getPolicies().size());
        assertEquals(1, client.getStatements().size());
        admin.deletePolicy(added.getId());
        assertTrue(client.getPolicies("kafka").isEmpty());
    }

    @Test
    public void adminRoles() throws Exception {
        admin.addUser(user("ada", null));
        AdminRoleVo role = new AdminRoleVo();
        role.setName("secadmin");
        admin.addAdminRole(role);
        role.setName("security-admin");
        admin.updateAdminRole("secadmin", role);
        AdminRoleVo other = new AdminRoleVo();
        other.setName("useradmin");
        admin.addAdminRole(other);
        admin.assignAdminRole(new EntityRoleVo(PrincipalType.USER, "ada", "security-admin"));
        PermissionVo perm = new PermissionVo(null, "ADMIN", "/policies", "WRITE");
        admin.grantAdminPermission("security-admin", perm);
        assertTrue(client.checkHasAdminRole("ada", Collections.singletonList("security-admin")));
        assertFalse(client.checkHasAdminRole("ada", Arrays.asList("security-admin", "useradmin")));
        assertTrue(client.checkHasAnyAdminRole("ada", Arrays.asList("security-admin", "useradmin")));
        Map<String, List<String>> perms = client.getAdminPermissions();
        assertEquals(Collections.singletonList("ADMIN:/policies:WRITE"), perms.get("security-admin"));
        assertEquals(2, client.getAdminRoles().size());
        assertEquals("security-admin", client.getAdminRole("security-admin").getName());
        assertEquals("ada", client.getAssignedUsers("security-admin").get(0).getUserName());
        assertEquals(Collections.singletonList(perm), client.getGrantedPermissions("security-admin"));
        assertEquals("security-admin", client.getAssignedRoles("ada").get(0).getName());
        admin.revokeAdminPermission("security-admin", perm);
        assertTrue(client.getGrantedPermissions("security-admin").isEmpty());
        admin.deassignAdminRole(new EntityRoleVo(PrincipalType.USER, "ada", "security-admin"));
        assertFalse(client.checkHasAnyAdminRole("ada", Collections.singletonList("security-admin")));
        admin.deleteAdminRole("useradmin");
        assertEquals(1, client.getAdminRoles().size());
    }
}
