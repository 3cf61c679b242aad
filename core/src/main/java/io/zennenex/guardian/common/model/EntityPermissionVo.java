/*
 * Ties one permission to a named principal, where principalType tells which kind of principal
 * entityName names. It can be built empty and set field by field, or given all three values at
 * once.
 */
package io.zennenex.guardian.common.model;

public class EntityPermissionVo {

    private PrincipalType principalType;
    private String entityName;
    /**
     * The permission is held by reference, so changes made to that PermissionVo after it is set
     * show through this object.
     */
    private PermissionVo permission;

    public EntityPermissionVo() {
    }

    public PrincipalType getPrincipalType() {
        return principalType;
    }

    public void setPrincipalType(PrincipalType principalType) {
        this.principalType = principalType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public PermissionVo getPermission() {
        return permission;
    }

    public void setPermission(PermissionVo permission) {
        this.permission = permission;
    }

    public EntityPermissionVo(PrincipalType principalType, String entityName, PermissionVo permission) {
        this.principalType = principalType;
        this.entityName = entityName;
        this.permission = permission;
    }
}
