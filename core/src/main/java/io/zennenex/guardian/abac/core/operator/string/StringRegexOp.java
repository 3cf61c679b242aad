/*
 * Compiles each configured value into a Pattern once, at construction, so that regex operators can
 * reuse the list on every evaluation.
 */
package io.zennenex.guardian.abac.core.operator.string;

import io.zennenex.guardian.abac.core.operator.Operator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class StringRegexOp extends Operator{
    /**
     * Package-private so subclasses can loop over it; its order follows the values list.
     */
    List<Pattern> patterns = new ArrayList<>();
    public StringRegexOp(List<String> values, String qualifier) {
        super(values, qualifier);
        if (values !=null) {
            for (String value : values) {
                // An invalid expression throws PatternSyntaxException here, so the operator is
                // never built.
                patterns.add(Pattern.compile(value));
            }

        }
    }
}
