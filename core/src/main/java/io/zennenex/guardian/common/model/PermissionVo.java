/*
 * Describes one permitted action on an object by domain, resource type, object and action. Value
 * equality covers all four fields, so instances can be deduplicated in sets or used as map keys,
 * while the text form leaves out the domain.
 */
package io.zennenex.guardian.common.model;

import java.util.Objects;

/**
 * An action on a permission object (a path such as /db/table) of a resource type in a domain.
 */
public class PermissionVo {

    private String domain;
    private String resourceType;
    private String permObj;
    private String action;

    public PermissionVo() {
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getPermObj() {
        return permObj;
    }

    public void setPermObj(String permObj) {
        this.permObj = permObj;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public PermissionVo(String domain, String resourceType, String permObj, String action) {
        this.domain = domain;
        this.resourceType = resourceType;
        this.permObj = permObj;
        this.action = action;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and an instance of a subclass can compare equal when its
        // four fields match.
        if (!(o instanceof PermissionVo)) {
            return false;
        }
        PermissionVo that = (PermissionVo) o;
        // Objects.equals treats two nulls as equal, so two beans built by the empty constructor
        // are equal.
        return Objects.equals(domain, that.domain) && Objects.equals(resourceType, that.resourceType)
                && Objects.equals(permObj, that.permObj) && Objects.equals(action, that.action);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances always share a hash
        // code.
        return Objects.hash(domain, resourceType, permObj, action);
    }

    @Override
    public String toString() {
        // The domain is left out, so one permission in two domains prints the same; resource type
        // hdfs, object /db/table and action read give hdfs:/db/table:read, and null fields print
        // as null.
        return resourceType + ":" + permObj + ":" + action;
    }
}
