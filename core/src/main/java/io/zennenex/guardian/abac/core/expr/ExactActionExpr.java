/*
 * Set-membership condition on the Action context list. When it fails, StatementExpression returns
 * NOT_APPLY whatever the statement's effect.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: Action
 * Operator:
 *      IS_PROPERTY
 *      NOT_PROPERTY
 */
public class ExactActionExpr extends ExactPropertyExpr {

    public static final String CONTEXT_KEY = "Action";
    public static final String NEG_CONTEXT_KEY = "NotAction";

    public ExactActionExpr(String conditionKey, List<String> values) {
        // Only the exact string Action selects IS_PROPERTY; NotAction, any other string or null
        // selects NOT_PROPERTY.
        super(CONTEXT_KEY.equals(conditionKey) ? Operator.IS_PROPERTY : Operator.NOT_PROPERTY, values);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
