/*
 * Mutable holder of a domain's name and description; a new instance has both null until they are
 * set through the setters.
 */
package io.zennenex.guardian.common.model;

public class DomainVo {

    private String domainName;
    private String description;

    public DomainVo() {
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
