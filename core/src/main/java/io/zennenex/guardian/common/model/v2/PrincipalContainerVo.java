/*
 * Wraps one principal name with a negative flag; PolicyRulesTest shows a statement whose users are
 * all negated becoming a NotUserName expression that matches every other user.
 */
package io.zennenex.guardian.common.model.v2;

public class PrincipalContainerVo {

    private String name;
    private boolean negative;

    public PrincipalContainerVo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public PrincipalContainerVo(String name, boolean negative) {
        this.name = name;
        this.negative = negative;
    }
}
