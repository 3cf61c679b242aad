/*
 * Describes one condition of a statement: a context key, a qualifier, an operator name and the
 * values to compare against. Converting a statement turns it into an expression chosen by key,
 * such as SourceIpExpr for SourceIp.
 */
package io.zennenex.guardian.common.model.v2;

import java.util.List;

public class ConditionVo {

    private String conditionKey;
    /**
     * Contain_Any_Value or Contain_All_Values decides whether one value or every value must match.
     */
    private String qualifier;
    /**
     * An operator name such as StringEquals or IpAddress; an unknown name evaluates to false.
     */
    private String operator;
    private List<String> values;

    public ConditionVo() {
    }

    public String getConditionKey() {
        return conditionKey;
    }

    public void setConditionKey(String conditionKey) {
        this.conditionKey = conditionKey;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public ConditionVo(String conditionKey, String qualifier, String operator, List<String> values) {
        this.conditionKey = conditionKey;
        this.qualifier = qualifier;
        this.operator = operator;
        this.values = values;
    }
}
