/*
 * Carries one user's name, password, email, domain, lock flag, group and role names and free-form
 * attributes as a mutable bean. The one-argument constructor sets only the name, so the other
 * fields start null and locked starts false. The lists and the attribute map are stored and
 * returned by reference.
 */
package io.zennenex.guardian.common.model;

import java.util.List;
import java.util.Map;

/**
 * A user with its groups and roles as the server reports them; the password is only sent, never returned.
 */
public class UserVo {

    private String userName;
    private String password;
    private String email;
    private String domain;
    /**
     * A primitive boolean, so a bean that never had it set reads as unlocked.
     */
    private boolean locked;
    private List<String> groups;
    private List<String> roles;
    /**
     * Attribute names map to string values; a name that isn't present gives null.
     */
    private Map<String, String> attributes;

    public UserVo() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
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

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public UserVo(String userName) {
        this.userName = userName;
    }
}
