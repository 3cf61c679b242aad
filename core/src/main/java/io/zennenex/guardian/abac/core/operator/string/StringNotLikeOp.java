/*
 * Tests a string input against the regex patterns built by StringRegexOp. It records whether any
 * pattern matched and whether all of them did, then passes both flags to checkNegative.
 */
package io.zennenex.guardian.abac.core.operator.string;

import java.util.List;
import java.util.regex.Pattern;

public class StringNotLikeOp extends StringRegexOp {
    public static final String NAME = "StringNotLike";

    public StringNotLikeOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        // A null input or an empty value list returns true here, while StringLikeOp returns false
        // for the same case.
        if (input == null || values.size() == 0) {
            return true;
        }
        String inputString = (String) input;
        boolean meetOnce = false;
        boolean meetAll = true;
        for (Pattern pattern : patterns) {
            // matches() needs the whole input to fit the pattern, so "ab" does not match "abc".
            if (pattern.matcher(inputString).matches()) {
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
