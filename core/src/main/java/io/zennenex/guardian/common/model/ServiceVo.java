/*
 * Wraps a single component name; a serializer can build it empty, or a caller can set the name at
 * once.
 */
package io.zennenex.guardian.common.model;

/**
 * A component whose client has connected to the server.
 */
public class ServiceVo {

    private String name;

    public ServiceVo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceVo(String name) {
        this.name = name;
    }
}
