/*
 * Pairs a realm with a kdc string in a bean with no logic; both fields start null until set.
 */
package io.zennenex.guardian.common.model;

public class TrustRelationVo {

    private String realm;
    private String kdc;

    public TrustRelationVo() {
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getKdc() {
        return kdc;
    }

    public void setKdc(String kdc) {
        this.kdc = kdc;
    }
}
