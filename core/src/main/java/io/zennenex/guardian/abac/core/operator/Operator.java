/*
 * Base for every condition operator: subclasses turn the target strings into typed targets,
 * compare the input with each target in evaluate, and pass the meetOnce and meetAll flags to
 * checkPositive or checkNegative, which apply the qualifier.
 */
package io.zennenex.guardian.abac.core.operator;

import java.util.ArrayList;
import java.util.List;

public abstract class Operator {
    /**
     * The list of target values.
     */
    protected List<String> values;

    /**
     * The type of the qualifier used to evaluate the input. Currently there are 2 kinds:
     * 1. Contain_All_Values, the condition must hold for all targets
     * 2. Contain_Any_Value, the condition must hold for any target
     */
    protected Qualifier qualifier;

    public Operator(List<String> values, String qualifier) {
        // A null list becomes an empty one, so subclasses and toString never see null.
        this.values = values == null ? new ArrayList<>() : values;
        // Enum.valueOf needs the exact constant name, so an unknown string throws
        // IllegalArgumentException and null throws NullPointerException.
        this.qualifier = Qualifier.valueOf(qualifier);
    }

    public Qualifier getQualifier() {
        return qualifier;
    }

    public abstract boolean evaluate(Object input);

    public abstract String getName();

    public enum Qualifier {
        Contain_All_Values,
        Contain_Any_Value
    }

    /**
     * With Contain_Any_Value one matching target is enough; with Contain_All_Values every target
     * must match.
     */
    protected boolean checkPositive(boolean meetOnce, boolean meetAll) {
        switch (qualifier) {
            case Contain_Any_Value:
                return meetOnce;
            case Contain_All_Values:
                return meetAll;
            default:
                return false;
        }
    }

    /**
     * Inverts the test: with targets A and B and input A, Any returns !meetAll, true, because the
     * input differs from B; All returns !meetOnce, false.
     */
    protected boolean checkNegative(boolean meetOnce, boolean meetAll) {
        switch (qualifier) {
            case Contain_Any_Value:
                return !meetAll;
            case Contain_All_Values:
                return !meetOnce;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "Operator{" +
                "operator=" + this.getClass().getSimpleName() +
                ", qualifier=" + qualifier +
                ", values=" + values +
                '}';
    }
}
