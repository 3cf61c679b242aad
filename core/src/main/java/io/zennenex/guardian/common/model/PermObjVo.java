/*
 * Names one permission object by domain, resource type and the object itself, as a bean with no
 * logic. It has PermissionVo's first three fields without the action, but no equals or hashCode,
 * so two instances with equal fields stay distinct keys in a set or map.
 */
package io.zennenex.guardian.common.model;

/**
 * A permission object, the target of the permissions granted on it.
 */
public class PermObjVo {

    private String domain;
    private String resourceType;
    private String permObj;

    public PermObjVo() {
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

    public PermObjVo(String domain, String resourceType, String permObj) {
        this.domain = domain;
        this.resourceType = resourceType;
        this.permObj = permObj;
    }
}
