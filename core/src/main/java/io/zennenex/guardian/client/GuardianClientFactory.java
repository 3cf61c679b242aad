/*
 * Hands out GuardianClient instances cached per GuardianConfiguration, so callers with equal
 * configurations share one client. getInstance reads the client implementation setting, builds a
 * REST client for it and stores it in the cache. A class-wide lock keeps two threads from both
 * building a client for the same key. The cache is separate from the one in GuardianAdminFactory.
 */
package io.zennenex.guardian.client;

import io.zennenex.guardian.client.impl.ClientImpl;
import io.zennenex.guardian.client.impl.rest.RestClientImpl;
import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.conf.GuardianVars;
import io.zennenex.guardian.common.exception.GuardianClientException;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuardianClientFactory {

    private static final Logger LOG = LoggerFactory.getLogger(GuardianClientFactory.class);

    /**
     * Keyed through the equals and hashCode of GuardianConfiguration; a null conf makes
     * ConcurrentHashMap throw NullPointerException.
     */
    private static ConcurrentHashMap<GuardianConfiguration, GuardianClient> clientsMap = new ConcurrentHashMap<>();

    /**
     * Get an instance of GuardianClient with default GuardianConfiguration
     *
     * @return an instance of GuardianClient
     * @throws GuardianClientException
     */
    public static GuardianClient getInstance() throws GuardianClientException {
        GuardianConfiguration conf = new GuardianConfiguration();
        return getInstance(conf);
    }

    /**
     * Get an instance of GuardianClient with specified GuardianConfiguration,
     * cached per configuration
     *
     * @param conf GuardianConfiguration
     * @return an instance of GuardianClient
     * @throws GuardianClientException
     */
    public static GuardianClient getInstance(GuardianConfiguration conf) throws GuardianClientException {
        // Unlocked fast path: a cache hit skips the lock and falls through to the final get.
        if (clientsMap.get(conf) == null) {
            synchronized (GuardianClientFactory.class) {
                // Rechecked under the lock, since a thread that waited may find the entry already
                // filled.
                if (clientsMap.get(conf) == null) {
                    ClientImpl type;
                    try {
                        // REST is the default; a RuntimeException while reading the value is
                        // turned into error 50110 carrying the raw setting.
                        type = conf.getEnum(GuardianVars.GUARDIAN_CONNECTION_CLIENT_IMPL.varname, ClientImpl.REST);
                    } catch (RuntimeException e) {
                        throw new GuardianClientException(50110,
                            conf.get(GuardianVars.GUARDIAN_CONNECTION_CLIENT_IMPL.varname));
                    }
                    GuardianClient client;
                    switch (type) {
                        case REST:
                            client = new RestClientImpl(conf);
                            LOG.info("Create a new instance of RestClientImpl");
                            break;
                        // Any other ClientImpl constant is rejected with the same code.
                        default:
                            throw new GuardianClientException(50110,
                                type.name());
                    }
                    // The entry is stored under a new GuardianConfiguration built from conf rather
                    // than under conf itself.
                    GuardianConfiguration confCopy = new GuardianConfiguration(conf);
                    clientsMap.put(confCopy, client);
                    return client;
                }
            }
        }
        // Reached on a hit, or when another thread stored the entry first.
        return clientsMap.get(conf);
    }

}
