/*
 * Connects to a Guardian server as the component "reports" and creates user carol and group
 * finance, with carol as a member. It then adds a policy allowing the finance group to read the
 * folder quarterly of the reports resource. A policy engine built from the same configuration is
 * started and asked whether carol and dave may read that folder; dave is never added. The engine
 * is stopped after both answers are printed.
 */
package io.zennenex.guardian.example;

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
import io.zennenex.guardian.common.model.v2.NodeVo;
import io.zennenex.guardian.common.model.v2.PolicyVo;
import io.zennenex.guardian.common.model.v2.PrincipalContainerVo;
import io.zennenex.guardian.common.model.v2.ResourceContainerVo;
import io.zennenex.guardian.common.model.v2.ResourceVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.util.Collections;
import java.util.List;

/**
 * A component ("reports") that protects its folders with ABAC policies: it adds a user, a group
 * and a policy through GuardianAdmin, then asks its policy engine about two requests.
 * Run with the Guardian server's host:port as the argument.
 */
public class PolicyCheckExample {

    public static void main(String[] args) throws Exception {
        GuardianConfiguration conf = new GuardianConfiguration();
        // The server address is the first argument, or localhost:8380 when none is given.
        conf.set(GuardianVars.GUARDIAN_SERVER_ADDRESS.varname, args.length > 0 ? args[0] : "localhost:8380");
        conf.set(GuardianVars.GUARDIAN_CLIENT_COMPONENT.varname, "reports");

        GuardianAdmin admin = GuardianAdminFactory.getInstance(conf);
        admin.addUser(new UserVo("carol"));
        admin.addGroup(new GroupVo("finance"));
        admin.assign(new EntityGroupVo("carol", "finance"));

        // One node list serves both the policy's resource and the checked resource, so both name
        // the same folder path.
        List<NodeVo> quarterly = Collections.singletonList(new NodeVo("folder", "quarterly"));
        StatementVo financeReads = new StatementVo();
        financeReads.setEffect("ALLOW");
        financeReads.setActions(Collections.singletonList(new ActionContainerVo("read", false)));
        financeReads.setGroups(Collections.singletonList(new PrincipalContainerVo("finance", false)));
        ResourceContainerVo resource = new ResourceContainerVo();
        resource.setResourceVo(new ResourceVo("reports", quarterly));
        financeReads.setResources(Collections.singletonList(resource));
        PolicyVo policy = new PolicyVo();
        policy.setName("finance-reads-quarterly");
        policy.setServiceName("reports");
        policy.setStatements(Collections.singletonList(financeReads));
        admin.addPolicy(policy);

        // The engine gets the same configuration, so it works for the same server and component as
        // the admin client.
        IPolicyEngine engine = PolicyEngineFactory.getInstance(conf);
        engine.start();
        ResourceVo report = new ResourceVo("reports", quarterly);
        System.out.println("carol read quarterly: " + engine.checkPolicy("carol", report, "read", null));
        System.out.println("dave read quarterly: " + engine.checkPolicy("dave", report, "read", null));
        engine.stop();
    }
}
