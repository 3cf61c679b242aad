/*
 * Holds a role's name, domain and description as a plain bean. The one-argument constructor sets
 * only roleName and leaves the rest null, and because equals is not overridden, roles compare by
 * identity.
 */
package io.zennenex.guardian.common.model;

public class RoleVo {

    private String roleName;
    private String domain;
    private String description;

    public RoleVo() {
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RoleVo(String roleName) {
        this.roleName = roleName;
    }
}
