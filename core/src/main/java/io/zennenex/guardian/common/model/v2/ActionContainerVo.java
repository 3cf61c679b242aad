/*
 * Wraps one action name with a negative flag; as PolicyRulesTest shows, a statement that also has
 * positive actions drops its negated ones on conversion.
 */
package io.zennenex.guardian.common.model.v2;

public class ActionContainerVo {

    private String action;
    private boolean negative;

    public ActionContainerVo() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public ActionContainerVo(String action, boolean negative) {
        this.action = action;
        this.negative = negative;
    }
}
