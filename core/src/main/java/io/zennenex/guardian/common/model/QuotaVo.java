/*
 * Bundles the quota limits of one object under a component and realm with the object's owner, as a
 * bean with no logic. All fields start null and are set one by one; nothing here checks that the
 * component, realm or object name is present.
 */
package io.zennenex.guardian.common.model;

import java.util.Map;

/**
 * Quotas of one object (a queue, a directory) of a component within a realm, such as a domain.
 */
public class QuotaVo {

    private String component;
    private String quotaRealm;
    private String quotaObjName;
    private String owner;
    /**
     * Maps a quota name to its limit; the map is kept by reference, and its values are boxed
     * Longs, so a missing key gives null rather than 0.
     */
    private Map<String, Long> quotas;

    public QuotaVo() {
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getQuotaRealm() {
        return quotaRealm;
    }

    public void setQuotaRealm(String quotaRealm) {
        this.quotaRealm = quotaRealm;
    }

    public String getQuotaObjName() {
        return quotaObjName;
    }

    public void setQuotaObjName(String quotaObjName) {
        this.quotaObjName = quotaObjName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Map<String, Long> getQuotas() {
        return quotas;
    }

    public void setQuotas(Map<String, Long> quotas) {
        this.quotas = quotas;
    }
}
