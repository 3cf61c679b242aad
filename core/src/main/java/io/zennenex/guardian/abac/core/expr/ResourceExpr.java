/*
 * String-operator condition on the Resource context entry; the constructor forwards the operator
 * name, values and qualifier to StringExpression.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: Resource
 */
public class ResourceExpr extends StringExpression {

    public static final String CONTEXT_KEY = "Resource";

    public ResourceExpr(String operator, List<String> values, String qualifier) {
        super(operator, values, qualifier);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
