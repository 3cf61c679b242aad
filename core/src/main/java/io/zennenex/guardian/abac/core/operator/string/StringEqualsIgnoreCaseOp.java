package io.zennenex.guardian.abac.core.operator.string;

import io.zennenex.guardian.abac.core.operator.Operator;

import java.util.List;

/**
 * result true if all the values in the context match ignoring case at least one of the values in the operator
 */
public class StringEqualsIgnoreCaseOp extends Operator {
    public static final String NAME = "StringEqualsIgnoreCase";

    /**
     * values are the operator's list to compare against; qualifier is handed to Operator
     * unchanged.
     */
    public StringEqualsIgnoreCaseOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        // A null input or an empty value list is always false, before any cast.
        if (input == null || values.size() == 0) {
            return false;
        }
        // Input must be a String; any other type throws ClassCastException here.
        String inputString = (String) input;
        boolean meetOnce = false;
        boolean meetAll = true;
        // meetOnce becomes true if any value matches; meetAll stays true only if every value
        // matches. Input "a" with values ["A", "b"] gives meetOnce true and meetAll false.
        for (String value : values) {
            if (inputString.equalsIgnoreCase(value)) {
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
