/*
 * Set-membership condition on the GroupName context list; ExactPropertyExpr does the matching, and
 * this class only names the key and picks the operator.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: GroupName
 * Operator:
 *      IS_PROPERTY
 *      NOT_PROPERTY
 */
public class ExactGroupExpr extends ExactPropertyExpr {

    public static final String CONTEXT_KEY = "GroupName";
    public static final String NEG_CONTEXT_KEY = "NotGroupName";

    public ExactGroupExpr(String conditionKey, List<String> values) {
        // Only the exact string GroupName selects IS_PROPERTY; NotGroupName, any other string or
        // null selects NOT_PROPERTY.
        super(CONTEXT_KEY.equals(conditionKey) ? Operator.IS_PROPERTY : Operator.NOT_PROPERTY, values);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
