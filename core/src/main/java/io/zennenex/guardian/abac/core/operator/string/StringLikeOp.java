package io.zennenex.guardian.abac.core.operator.string;

import java.util.List;
import java.util.regex.Pattern;

/**
 * result true if all the values in the context match at least one of the values in the operator
 */
public class StringLikeOp extends StringRegexOp {
    public static final String NAME = "StringLike";

    public StringLikeOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        // The emptiness test is on values, but the loop runs over patterns, which StringRegexOp
        // compiles from the same list.
        if (input == null || values.size() == 0) {
            return false;
        }
        // Input must be a String; any other type throws ClassCastException here.
        String inputString = (String) input;
        boolean meetOnce = false;
        boolean meetAll = true;
        for (Pattern pattern : patterns) {
            // matches() needs the whole input to fit the pattern: "ab.*" matches "abc", but "b"
            // does not.
            if (pattern.matcher(inputString).matches()) {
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
