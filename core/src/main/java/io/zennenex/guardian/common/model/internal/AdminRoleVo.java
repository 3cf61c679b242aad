/*
 * Pairs an admin role's name with its description in a bean with no logic; both fields start null
 * and change only through the setters.
 */
package io.zennenex.guardian.common.model.internal;

public class AdminRoleVo {

    private String name;
    private String description;

    public AdminRoleVo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
