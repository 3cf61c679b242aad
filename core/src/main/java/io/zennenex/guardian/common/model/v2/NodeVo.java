/*
 * Holds one typed level of a resource path. Equality and hashing cover both type and value, so
 * paths compare node by node.
 */
package io.zennenex.guardian.common.model.v2;

import java.util.Objects;

/**
 * One level of a resource path, such as a database or a table.
 */
public class NodeVo {

    private String type;
    private String value;

    public NodeVo() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public NodeVo(String type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NodeVo)) {
            return false;
        }
        NodeVo that = (NodeVo) o;
        // Null fields compare equal to null, so two empty nodes are equal.
        return Objects.equals(type, that.type) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        // Prints as type=value, such as db=sales, which is how each node appears inside a
        // ResourceVo's text.
        return type + "=" + value;
    }
}
