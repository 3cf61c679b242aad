package io.zennenex.guardian.abac.core.expr;

import io.zennenex.guardian.abac.core.operator.Operator;
import io.zennenex.guardian.abac.core.operator.OperatorFactory;
import io.zennenex.guardian.common.model.v2.EnvContextVo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StringExpression implements Expression {

    private static final Logger LOG = LoggerFactory.getLogger(StringExpression.class);

    Operator operator;

    public StringExpression(String operator, List<String> values, String qualifier) {
        // The operator is built once from name, values and qualifier, then reused on every
        // evaluation.
        this.operator = OperatorFactory.getOperator(operator, values, qualifier);
    }

    @Override
    public boolean evaluate(EnvContextVo contextVo) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluate the expression {} with context {}", operator.toString(), contextVo);
        }
        // A value that is not a String under this key throws ClassCastException here; the operator
        // receives whatever the context holds, including null.
        String input = (String) contextVo.get(getContextKey());
        boolean result = operator.evaluate(input);
        if (LOG.isDebugEnabled()) {
            LOG.debug("The evaluation result for this expression is {}", result);
        }
        return result;
    }
}
