/*
 * Wraps one ResourceVo so that a statement can list its resources; the wrapped value starts null.
 */
package io.zennenex.guardian.common.model.v2;

public class ResourceContainerVo {

    private ResourceVo resourceVo;

    public ResourceContainerVo() {
    }

    public ResourceVo getResourceVo() {
        return resourceVo;
    }

    public void setResourceVo(ResourceVo resourceVo) {
        this.resourceVo = resourceVo;
    }
}
