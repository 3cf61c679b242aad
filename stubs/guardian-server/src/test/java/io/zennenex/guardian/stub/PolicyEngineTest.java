package io.zennenex.guardian.stub;

import static org.junit.Assert.assertEquals;

import io.zennenex.guardian.abac.core.engine.IPolicyEngine;
import io.zennenex.guardian.abac.core.engine.PolicyEngineFactory;
import io.zennenex.guardian.client.GuardianAdmin;
import io.zennenex.guardian.client.GuardianAdminFactory;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.model.EntityGroupVo;
import io.zennenex.guardian.common.model.GroupVo;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.v2.ActionContainerVo;
import io.zennenex.guardian.common.model.v2.ConditionVo;
import io.zennenex.guardian.common.model.v2.EnvContextVo;
import io.zennenex.guardian.common.model.v2.NodeVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;
import io.zennenex.guardian.common.model.v2.PolicyVo;
import io.zennenex.guardian.common.model.v2.PrincipalContainerVo;
import io.zennenex.guardian.common.model.v2.ResourceContainerVo;
import io.zennenex.guardian.common.model.v2.ResourceVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The policy engine checks requests against the policies of its component on the server.
 */
public class PolicyEngineTest {

    static final ResourceVo ORDERS = new ResourceVo("hdfs",
            Arrays.asList(new NodeVo("db", "sales"), new NodeVo("table", "orders")));

    static StatementVo statement(String effect, String action, List<PrincipalContainerVo> users,
                                 List<PrincipalContainerVo> groups, ConditionVo condition) {
        StatementVo statement = new StatementVo();
        statement.setEffect(effect);
        statement.setActions(Collections.singletonList(new ActionContainerVo(action, false)));
        statement.setUsers(users);
        statement.setGroups(groups);
        statement.setConditions(condition == null ? null : Collections.singletonList(condition));
        ResourceContainerVo container = new ResourceContainerVo();
        container.setResourceVo(new ResourceVo("hdfs", Collections.singletonList(new NodeVo("db", "sales"))));
        statement.setResources(Collections.singletonList(container));
        return statement;
    }

    static PolicyVo policy(StatementVo... statements) {
        PolicyVo policy = new PolicyVo();
        policy.setServiceName("hdfs");
        policy.setStatements(Arrays.asList(statements));
        return policy;
    }

    static EnvContextVo from(String ip) {
        EnvContextVo context = new EnvContextVo();
        context.put("SourceIp", ip);
        return context;
    }

    static void awaitResult(IPolicyEngine engine, PolicyResult expected) throws InterruptedException {
        for (int i = 0; i < 50 && engine.checkPolicy("alice", ORDERS, "read", from("192.0.2.7")) != expected; i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, engine.checkPolicy("alice", ORDERS, "read", from("192.0.2.7")));
    }

    @Test
    public void checksFollowTheComponentsPoliciesAndTheirChanges() throws Exception {
        GuardianServerStub stub = StubSupport.start(false);
        try {
            GuardianConfiguration conf = StubSupport.conf("localhost:" + stub.getPort(), "hdfs");
            conf.setLong(GuardianVars.GUARDIAN_CLIENT_CACHE_UPDATE_PERIOD.varname, 200);
            GuardianAdmin admin = GuardianAdminFactory.getInstance(conf);
            admin.addUser(new UserVo("alice"));
            admin.addGroup(new GroupVo("analysts"));
            admin.assign(new EntityGroupVo("alice", "analysts"));
            admin.addPolicy(policy(
                    statement("ALLOW", "read", null, Collections.singletonList(new PrincipalContainerVo("analysts", false)),
                            new ConditionVo("SourceIp", "Contain_Any_Value", "IpAddress", Collections.singletonList("192.0.2.0/24"))),
                    statement("ALLOW", "read", Collections.singletonList(new PrincipalContainerVo("ghost", false)), null, null)));

            IPolicyEngine engine = PolicyEngineFactory.getInstance(conf);
            engine.start();
            assertEquals(PolicyResult.ALLOW, engine.checkPolicy("alice", ORDERS, "read", from("192.0.2.7")));
            assertEquals(PolicyResult.DENY, engine.checkPolicy("alice", ORDERS, "read", from("198.51.100.1")));
            assertEquals(PolicyResult.NOT_APPLY, engine.checkPolicy("alice", ORDERS, "write", from("192.0.2.7")));
            assertEquals(PolicyResult.NOT_APPLY, engine.checkPolicy("alice",
                    new ResourceVo("hdfs", Collections.singletonList(new NodeVo("db", "hr"))), "read", null));
            assertEquals(PolicyResult.ALLOW, engine.checkPolicy("ghost", ORDERS, "read", null));

            PolicyVo deny = admin.addPolicy(policy(statement("DENY", "read", null, null,
                    new ConditionVo("UserName", "Contain_Any_Value", "StringLike", Collections.singletonList("al.*")))));
            awaitResult(engine, PolicyResult.DENY);
            admin.deletePolicy(deny.getId());
            awaitResult(engine, PolicyResult.ALLOW);
            engine.stop();
        } finally {
            stub.stop();
        }
    }
}
