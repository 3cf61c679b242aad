/*
 * Date condition on the CurrentTime context entry: DateExpression casts that entry to Date and
 * passes it to the operator built here.
 */
package io.zennenex.guardian.abac.core.expr;

import java.util.List;

/**
 * Context Key: CurrentTime
 */
public class CurrentTimeExpr extends DateExpression {

    public static final String CONTEXT_KEY = "CurrentTime";

    public CurrentTimeExpr(String operator, List<String> values, String qualifier) {
        super(operator, values, qualifier);
    }

    @Override
    public String getContextKey() {
        return CONTEXT_KEY;
    }
}
