/*
 * String-operator condition on the RoleName context entry; StringExpression evaluates it and tests
 * each item when the entry is a list.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: RoleName
 */
public class RoleNameExpr extends StringExpression {

    public static final String CONTEXT_KEY = "RoleName";

    public RoleNameExpr(String operator, List<String> values, String qualifier) {
        super(operator, values, qualifier);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
