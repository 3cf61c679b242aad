/*
 * String-operator condition on the UserName context entry; StringExpression evaluates it and tests
 * each item when the entry is a list.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: UserName
 */
public class UserNameExpr extends StringExpression {

    public static final String CONTEXT_KEY = "UserName";

    public UserNameExpr(String operator, List<String> values, String qualifier) {
        super(operator, values, qualifier);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
