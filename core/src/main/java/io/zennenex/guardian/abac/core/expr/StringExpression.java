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
        // The operator receives whatever the context holds, including null. A List, as PolicyUtil
        // puts under UserName, GroupName and RoleName, is taken item by item: a positive operator
        // must hold for one item, a negated one ("Not" in its name) for all, as in
        // ExactPropertyExpr. Any other value that is not a String throws ClassCastException.
        Object value = contextVo.get(getContextKey());
        boolean result;
        if (value instanceof List) {
            List<?> items = (List<?>) value;
            result = operator.getName().contains("Not") ? items.stream().allMatch(operator::evaluate)
                    : items.stream().anyMatch(operator::evaluate);
        } else {
            result = operator.evaluate((String) value);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("The evaluation result for this expression is {}", result);
        }
        return result;
    }
}
