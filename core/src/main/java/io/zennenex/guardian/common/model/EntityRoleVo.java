/*
 * Carries one role assignment as a plain bean: the principal type says what kind of principal
 * entityName names, and roleName is the role given to it. A serializer can fill it through the
 * empty constructor and setters, or a caller can set every field at once.
 */
package io.zennenex.guardian.common.model;

/**
 * A role assigned to a user or a group.
 */
public class EntityRoleVo {

    private PrincipalType principalType;
    private String entityName;
    private String roleName;

    public EntityRoleVo() {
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

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public EntityRoleVo(PrincipalType principalType, String entityName, String roleName) {
        this.principalType = principalType;
        this.entityName = entityName;
        this.roleName = roleName;
    }
}
