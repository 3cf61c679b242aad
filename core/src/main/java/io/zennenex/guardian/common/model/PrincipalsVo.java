/*
 * Groups lists of user, group and role names in one bean with no logic. Each list starts null and
 * is stored by reference, so a reader must handle null lists, and changes to a list that was
 * passed in show through the getters.
 */
package io.zennenex.guardian.common.model;

import java.util.List;

public class PrincipalsVo {

    private List<String> users;
    private List<String> groups;
    private List<String> roles;

    public PrincipalsVo() {
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }
}
