package io.zennenex.guardian.client;

/**
 * What GuardianClient and GuardianAdmin share.
 */
public interface GuardianInterface {

    /**
     * @return the component (service) this client works for, as configured
     */
    String getComponent();
}
