package io.zennenex.guardian.abac.core.operator.string;

import io.zennenex.guardian.abac.core.operator.Operator;

import java.util.List;

/**
 * result false if all the values in the context match ignoring case at least one of the values in the operator
 */
public class StringNotEqualsIgnoreCaseOp extends Operator {
    public static final String NAME = "StringNotEqualsIgnoreCase";

    public StringNotEqualsIgnoreCaseOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        // The negated form gives true on null input or an empty value list, the opposite of
        // StringEqualsIgnoreCaseOp.
        if (input == null || values.size() == 0) {
            return true;
        }
        String inputString = (String) input;
        boolean meetOnce = false;
        boolean meetAll = true;
        // Same case-insensitive match flags as StringEqualsIgnoreCaseOp; only the final check
        // differs.
        for (String value : values) {
            if (inputString.equalsIgnoreCase(value)) {
                meetOnce = true;
            } else {
                meetAll = false;
            }
        }
        return checkNegative(meetOnce, meetAll);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
