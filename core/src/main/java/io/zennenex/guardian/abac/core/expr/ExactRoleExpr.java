/*
 * Set-membership condition on the RoleName context list; ExactPropertyExpr does the matching, and
 * this class only names the key and picks the operator.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: RoleName
 * Operator:
 *      IS_PROPERTY
 *      NOT_PROPERTY
 */
public class ExactRoleExpr extends ExactPropertyExpr {

    public static final String CONTEXT_KEY = "RoleName";
    public static final String NEG_CONTEXT_KEY = "NotRoleName";

    public ExactRoleExpr(String conditionKey, List<String> values) {
        // Only the exact string RoleName selects IS_PROPERTY; NotRoleName, any other string or
        // null selects NOT_PROPERTY.
        super(CONTEXT_KEY.equals(conditionKey) ? Operator.IS_PROPERTY : Operator.NOT_PROPERTY, values);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
