/*
 * Matches a list of strings held in the context against a fixed set of values. IS_PROPERTY
 * succeeds when the two share at least one element, and NOT_PROPERTY succeeds when they share
 * none. Subclasses supply only the context key and the operator. Comparison goes through
 * Collections.disjoint, so elements match by equals, and order and duplicates make no difference.
 */
package io.zennenex.guardian.abac.core.expr;

import io.zennenex.guardian.common.model.v2.EnvContextVo;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Context Key: UserName | GroupName | RoleName | Action
 * Operator:
 *      IS_PROPERTY
 *      NOT_PROPERTY
 *
 * e.g.
 *      Request:    UserName=James GroupName=Usa,DevCenter,China Action=LookupFile,ReadFile
 *      Expression1:   UserName    IS_PROPERTY    James
 *      Expression2:   GroupName   IS_PROPERTY    Europe,China
 *      Expression3:   GroupName   NOT_PROPERTY   Europe,America
 *      Expression4:   Action      IS_PROPERTY    ReadFile,LookupFile
 *
 *      =>   Exp1(true) && Exp2(true) && Exp3(true) && Exp4(true) => statement.effect
 */
public abstract class ExactPropertyExpr implements Expression {

    private static final Logger LOG = LoggerFactory.getLogger(ExactPropertyExpr.class);

    Operator operator;

    List<String> values;

    public ExactPropertyExpr(Operator operator, List<String> values) {
        this.operator = operator;
        this.values = values;
    }

    @Override
    public boolean evaluate(EnvContextVo contextVo) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluate the expression {} with context {}", toString(), contextVo);
        }
        Object value = contextVo.get(getContextKey());
        if (value == null) {
            // With no entry, the negated form holds and the positive form fails.
            return operator == Operator.NOT_PROPERTY;
        }
        // Unchecked cast: an entry that is not a List throws ClassCastException here.
        List<String> inputs = (List<String>) value;
        boolean result;
        if (operator == Operator.IS_PROPERTY) {
            // An empty input shares nothing, so IS_PROPERTY fails and NOT_PROPERTY holds. For
            // example, values [Europe, China] against inputs [Usa, China] share China, so
            // IS_PROPERTY is true.
            if (inputs.size() == 0) {
                result = false;
            } else {
                result = !Collections.disjoint(values, inputs);
            }
        } else {
            if (inputs.size() == 0) {
                result = true;
            } else {
                result = Collections.disjoint(values, inputs);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("The evaluation result for this expression is {}", result);
        }
        return result;
    }

    public enum Operator {
        IS_PROPERTY,    // Equals or contains
        NOT_PROPERTY   // Not equals or not contains
    }

    @Override
    public String toString() {
        return "ExactPropertyExpr{operator=" + operator + ", values=" + values + '}';
    }
}
