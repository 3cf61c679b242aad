/*
 * Turns a stored StatementVo into a StatementExpression, and judges a request against a set of
 * such statements. convertStatement builds one expression per non-empty action, user, group and
 * role list, then one per condition. checkStatements copies the environment context, adds the
 * request's action, user name, groups and roles under the same CONTEXT_KEY names those expressions
 * use, and evaluates every statement. It then merges the results so that deny takes precedence.
 */
package io.zennenex.guardian.abac.core.utils;

import io.zennenex.guardian.abac.core.expr.ExactActionExpr;
import io.zennenex.guardian.abac.core.expr.ExactGroupExpr;
import io.zennenex.guardian.abac.core.expr.ExactRoleExpr;
import io.zennenex.guardian.abac.core.expr.ExactUserExpr;
import io.zennenex.guardian.abac.core.expr.Expression;
import io.zennenex.guardian.abac.core.expr.ExpressionFactory;
import io.zennenex.guardian.abac.core.expr.StatementExpression;
import io.zennenex.guardian.common.model.UserVo;
import io.zennenex.guardian.common.model.v2.ActionContainerVo;
import io.zennenex.guardian.common.model.v2.ConditionVo;
import io.zennenex.guardian.common.model.v2.EnvContextVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;
import io.zennenex.guardian.common.model.v2.PrincipalContainerVo;
import io.zennenex.guardian.common.model.v2.StatementVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyUtil {
    private static final Logger LOG = LoggerFactory.getLogger(PolicyUtil.class);

    public static StatementExpression convertStatement(StatementVo statement) {
        List<Expression> expressions = new ArrayList<>();
        // process action
        if (statement.getActions() != null && statement.getActions().size() > 0) {
            // Containers are split by their negative flag; the two lists keep the input order.
            List<String> actions = new ArrayList<>();
            List<String> negActions = new ArrayList<>();
            for (ActionContainerVo container : statement.getActions()) {
                if (container.isNegative()) {
                    negActions.add(container.getAction());
                } else {
                    actions.add(container.getAction());
                }
            }
            // If any positive action exists, only the positive list is used and negated actions
            // are dropped. For example, [read, !write] yields ExactActionExpr(CONTEXT_KEY,
            // [read]). The negated list is used only when every container is negative.
            if (actions.size() > 0) {
                expressions.add(new ExactActionExpr(ExactActionExpr.CONTEXT_KEY, actions));
            } else {
                expressions.add(new ExactActionExpr(ExactActionExpr.NEG_CONTEXT_KEY, negActions));
            }
        }

        // Users, groups and roles below follow the same rule as actions: a positive list wins,
        // else the negated one.
        if (statement.getUsers() != null && statement.getUsers().size() > 0) {
            List<String> positive = new ArrayList<>();
            List<String> negative = new ArrayList<>();
            extractPrincipals(statement.getUsers(), positive, negative);
            if (positive.size() > 0) {
                expressions.add(new ExactUserExpr(ExactUserExpr.CONTEXT_KEY, positive));
            } else {
                expressions.add(new ExactUserExpr(ExactUserExpr.NEG_CONTEXT_KEY, negative));
            }
        }

        if (statement.getGroups() != null && statement.getGroups().size() > 0) {
            List<String> positive = new ArrayList<>();
            List<String> negative = new ArrayList<>();
            extractPrincipals(statement.getGroups(), positive, negative);
            if (positive.size() > 0) {
                expressions.add(new ExactGroupExpr(ExactGroupExpr.CONTEXT_KEY, positive));
            } else {
                expressions.add(new ExactGroupExpr(ExactGroupExpr.NEG_CONTEXT_KEY, negative));
            }
        }

        if (statement.getRoles() != null && statement.getRoles().size() > 0) {
            List<String> positive = new ArrayList<>();
            List<String> negative = new ArrayList<>();
            extractPrincipals(statement.getRoles(), positive, negative);
            if (positive.size() > 0) {
                expressions.add(new ExactRoleExpr(ExactRoleExpr.CONTEXT_KEY, positive));
            } else {
                expressions.add(new ExactRoleExpr(ExactRoleExpr.NEG_CONTEXT_KEY, negative));
            }
        }

        // Each condition becomes one expression from ExpressionFactory, appended after the
        // principal expressions in list order.
        if (statement.getConditions() != null && statement.getConditions().size() > 0) {
            for (ConditionVo condition : statement.getConditions()) {
                expressions.add(ExpressionFactory.getExpression(condition.getConditionKey(),
                        condition.getQualifier(), condition.getOperator(),
                        condition.getValues()));
            }
        }
        // The policy id, statement id and effect travel with the expressions so that evaluate can
        // report a result for this statement.
        return new StatementExpression(statement.getPolicyId(), statement.getId(), statement.getEffect(), expressions);
    }

    public static PolicyResult checkStatements(UserVo userVo, String action, EnvContextVo contextVo, List<StatementExpression> expressions) {
        // An empty list returns NOT_APPLY before any context is built; a null list would throw
        // here.
        if (expressions.size() == 0) {
            return PolicyResult.NOT_APPLY;
        }
        // The request values below are put into a new EnvContextVo built from contextVo, not into
        // contextVo itself.
        EnvContextVo cloneContext = new EnvContextVo(contextVo);
        // put action context
        cloneContext.put(ExactActionExpr.CONTEXT_KEY, Collections.singletonList(action));
        // put user context
        cloneContext.put(ExactUserExpr.CONTEXT_KEY, Collections.singletonList(userVo.getUserName()));
        // put role and group policyContext
        if (userVo.getGroups() != null) {
            // Groups and roles are added only when non-null, so a user with no groups list gets no
            // group entry from here.
            cloneContext.put(ExactGroupExpr.CONTEXT_KEY, userVo.getGroups());
        }
        if (userVo.getRoles() != null) {
            cloneContext.put(ExactRoleExpr.CONTEXT_KEY, userVo.getRoles());
        }
        // Every statement is evaluated; there is no early exit on the first DENY.
        List<PolicyResult> results = new ArrayList<>();
        for (StatementExpression expr : expressions) {
            results.add(expr.evaluate(cloneContext));
        }
        PolicyResult policyResult;
        // An explicit DENY in any statement overrides every ALLOW.
        if (results.contains(PolicyResult.DENY)) {
            policyResult = PolicyResult.DENY;
        } else if (results.contains(PolicyResult.DENY_DEPENDS)
                && !results.contains(PolicyResult.ALLOW)) {
            // DENY_DEPENDS turns into DENY only when no statement allowed. For example,
            // [DENY_DEPENDS, NOT_APPLY] gives DENY, but [DENY_DEPENDS, ALLOW] gives ALLOW.
            policyResult = PolicyResult.DENY;
        } else if (results.contains(PolicyResult.ALLOW)) {
            policyResult = PolicyResult.ALLOW;
        } else if (results.contains(PolicyResult.NOT_APPLY)) {
            // NOT_APPLY is reported only when no statement produced DENY, DENY_DEPENDS or ALLOW.
            policyResult = PolicyResult.NOT_APPLY;
        } else {
            // Any result set not matched above falls back to DENY.
            policyResult = PolicyResult.DENY;
        }
        // The guard skips building the debug call when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("The final result is {}", policyResult);
        }
        return policyResult;
    }

    /**
     * Appends each container's name to the caller's positive or negative list, based on its flag;
     * the lists are filled in place.
     */
    private static void extractPrincipals(List<PrincipalContainerVo> containers, List<String> positive, List<String> negative) {
        for (PrincipalContainerVo container : containers) {
            if (container.isNegative()) {
                negative.add(container.getName());
            } else {
                positive.add(container.getName());
            }
        }
    }
}
