package io.zennenex.guardian.abac.core.expr;

import io.zennenex.guardian.common.model.v2.EnvContextVo;

/**
 * Each implementation tests the single context entry named by getContextKey against its configured
 * values.
 */
public interface Expression {

    /**
     * Get the context key which the expression is aim to evaluate
     * @return
     */
    String getContextKey();

    /**
     * Evaluate the expression with context value
     * @param contextVo
     * @return Whether the expression is satisfied.
     */
    boolean evaluate(EnvContextVo contextVo);
}
