/*
 * Fallback operator that matches nothing: it carries no target values, uses Contain_Any_Value, and
 * evaluate always returns false.
 */
package io.zennenex.guardian.abac.core.operator;

import java.util.ArrayList;

public class NopOp extends Operator {
    public static final String NAME = "Nop";

    public NopOp() {
        super(new ArrayList<>(), Qualifier.Contain_Any_Value.name());
    }

    @Override
    public boolean evaluate(Object input) {
        return false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
