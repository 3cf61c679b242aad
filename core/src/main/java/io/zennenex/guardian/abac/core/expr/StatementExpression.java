/*
 * Turns one policy statement into a PolicyResult for a request context. Every expression must pass
 * for the statement's effect to become the result. The first failing expression ends the loop and
 * chooses between NOT_APPLY and DENY_DEPENDS.
 */
package io.zennenex.guardian.abac.core.expr;

import io.zennenex.guardian.common.model.v2.EnvContextVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatementExpression {

    private static final Logger LOG = LoggerFactory.getLogger(StatementExpression.class);

    long policyId;

    long statementId;

    String effect;

    List<Expression> expressions;

    public StatementExpression(long policyId, long statementId, String effect, List<Expression> expressions) {
        this.policyId = policyId;
        this.statementId = statementId;
        this.effect = effect;
        this.expressions = expressions;
    }

    public PolicyResult evaluate(EnvContextVo contextVo) {
        PolicyResult result = null;
        if (expressions == null || expressions.size() == 0) {
            result = PolicyResult.NOT_APPLY;
        } else {
            // Order matters: under ALLOW, if a user condition fails before a later action
            // condition, the result is DENY_DEPENDS, not NOT_APPLY.
            for (Expression expr : expressions) {
                if (!expr.evaluate(contextVo)) {
                    // A failed action match gives NOT_APPLY even under ALLOW.
                    if (expr instanceof ExactActionExpr) {
                        result = PolicyResult.NOT_APPLY;
                    } else {
                        // Under any effect other than ALLOW, such as DENY, a failed condition
                        // yields NOT_APPLY.
                        result = "ALLOW".equals(effect) ? PolicyResult.DENY_DEPENDS : PolicyResult.NOT_APPLY;
                    }
                    break;
                }
            }
        }
        if (result == null) {
            // Reached only when all expressions passed; effect must name a PolicyResult constant,
            // or valueOf throws.
            result = PolicyResult.valueOf(effect);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("The evaluation result for statement {} is {}", statementId, result);
        }
        return result;
    }

    public String getEffect() {
        return effect;
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public long getPolicyId() {
        return policyId;
    }

    public long getStatementId() {
        return statementId;
    }
}
