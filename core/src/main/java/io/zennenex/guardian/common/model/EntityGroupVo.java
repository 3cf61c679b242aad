/*
 * Mutable holder of an entity name and a group name, built empty and filled by setters, or given
 * both at once.
 */
package io.zennenex.guardian.common.model;

/**
 * A user as a member of a group.
 */
public class EntityGroupVo {

    private String entityName;
    private String groupName;

    public EntityGroupVo() {
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Both arguments are Strings, so swapped entity and group names still compile; the entity
     * comes first.
     */
    public EntityGroupVo(String entityName, String groupName) {
        this.entityName = entityName;
        this.groupName = groupName;
    }
}
