package io.zennenex.guardian.abac.core.operator.string;

import io.zennenex.guardian.abac.core.operator.Operator;

import java.util.List;

/**
 * result true if all the values in the context match at least one of the values in the operator
 */
public class StringEqualsOp extends Operator {
    public static final String NAME = "StringEquals";

    /**
     * values are compared with case-sensitive equals; qualifier is handed to Operator unchanged.
     */
    public StringEqualsOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        // A null input or an empty value list is always false, before any cast.
        if (input == null || values.size() == 0) {
            return false;
        }
        String inputString = (String) input;
        boolean meetOnce = false;
        boolean meetAll = true;
        // meetOnce becomes true if any value matches exactly; meetAll stays true only if all
        // match. Input "a" with values ["A", "a"] gives true and false.
        for (String value : values) {
            if (inputString.equals(value)) {
                meetOnce = true;
            } else {
                meetAll = false;
            }
        }
        return checkPositive(meetOnce, meetAll);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
