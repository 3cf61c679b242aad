/*
 * Mutable holder of one access token's id, token string, owner, description and active flag,
 * filled through its no-argument constructor and setters.
 */
package io.zennenex.guardian.common.model;

public class AccessTokenVo {

    private long id;
    private String token;
    private String owner;
    private String description;
    private boolean active;

    /**
     * A new instance starts inactive, with id 0 and null strings, until the setters are called.
     */
    public AccessTokenVo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
