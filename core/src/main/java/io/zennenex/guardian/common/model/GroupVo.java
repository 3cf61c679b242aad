/*
 * Holds a group's name, domain, description and owner names as a mutable bean with no logic. The
 * one-argument constructor sets only groupName, so the other fields stay null until set, and the
 * owners list is stored and returned by reference.
 */
package io.zennenex.guardian.common.model;

import java.util.List;

public class GroupVo {

    private String groupName;
    private String domain;
    private String description;
    private List<String> owners;

    public GroupVo() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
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

    public List<String> getOwners() {
        return owners;
    }

    public void setOwners(List<String> owners) {
        this.owners = owners;
    }

    public GroupVo(String groupName) {
        this.groupName = groupName;
    }
}
