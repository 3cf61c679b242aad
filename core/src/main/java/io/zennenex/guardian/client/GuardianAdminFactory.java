/*
 * Hands out GuardianAdmin instances cached per GuardianConfiguration, so callers with equal
 * configurations share one admin. getInstance reads the client implementation setting, builds a
 * REST admin for it and stores it in the cache. A class-wide lock keeps two threads from both
 * building an admin for the same key.
 */
package io.zennenex.guardian.client;

import io.zennenex.guardian.client.impl.ClientImpl;
import io.zennenex.guardian.client.impl.rest.RestAdminImpl;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.exception.GuardianClientException;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardianAdminFactory {

    private static final Logger LOG = LoggerFactory.getLogger(GuardianAdminFactory.class);

    /**
     * Keyed through the equals and hashCode of GuardianConfiguration; a null conf makes
     * ConcurrentHashMap throw NullPointerException.
     */
    private static ConcurrentHashMap<GuardianConfiguration, GuardianAdmin> adminsMap = new ConcurrentHashMap<>();

    /**
     * Get an instance of GuardianAdmin with default GuardianConfiguration
     *
     * @return an instance of GuardianAdmin
     * @throws GuardianClientException
     */
    public static GuardianAdmin getInstance() throws GuardianClientException {
        GuardianConfiguration conf = new GuardianConfiguration();
        return getInstance(conf);
    }

    /**
     * Get an instance of GuardianAdmin with specified GuardianConfiguration,
     * cached per configuration
     *
     * @param conf GuardianConfiguration
     * @return an instance of GuardianAdmin
     * @throws GuardianClientException
     */
    public static GuardianAdmin getInstance(GuardianConfiguration conf) throws GuardianClientException {
        // Unlocked fast path: a hit skips the lock and falls through to the final get.
        if (adminsMap.get(conf) == null) {
            synchronized (GuardianAdminFactory.class) {
                // Checked again under the lock because another thread may have filled the entry
                // while this one waited.
                if (adminsMap.get(conf) == null) {
                    ClientImpl type;
                    try {
                        // REST is the default; a RuntimeException from reading the value is turned
                        // into error 50110 carrying the raw setting.
                        type = conf.getEnum(GuardianVars.GUARDIAN_CONNECTION_CLIENT_IMPL.varname, ClientImpl.REST);
                    } catch (RuntimeException e) {
                        throw new GuardianClientException(50110,
                                conf.get(GuardianVars.GUARDIAN_CONNECTION_CLIENT_IMPL.varname));
                    }
                    GuardianAdmin admin;
                    switch (type) {
                        case REST:
                            admin = new RestAdminImpl(conf);
                            LOG.info("Create a new instance of RestAdminImpl");
                            break;
                        // Any other ClientImpl constant is rejected with the same code.
                        default:
                            throw new GuardianClientException(50110,
                                type.name());
                    }
                    // The entry is stored under a new GuardianConfiguration built from conf rather
                    // than under conf itself.
                    GuardianConfiguration confCopy = new GuardianConfiguration(conf);
                    adminsMap.put(confCopy, admin);
                    return admin;
                }
            }
        }
        return adminsMap.get(conf);
    }

}
