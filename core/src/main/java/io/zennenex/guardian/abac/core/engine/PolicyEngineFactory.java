/*
 * Keeps one policy engine for each configuration, as judged by GuardianConfiguration equality, and
 * creates it on the first request. getInstance is synchronized, so concurrent callers with equal
 * configurations share one engine. Engines are never started or removed here.
 */
package io.zennenex.guardian.abac.core.engine;

import io.zennenex.guardian.common.conf.GuardianConfiguration;
import io.zennenex.guardian.common.exception.GuardianClientException;

import java.util.concurrent.ConcurrentHashMap;

public class PolicyEngineFactory {
    private static ConcurrentHashMap<GuardianConfiguration, IPolicyEngine> engineMap
            = new ConcurrentHashMap<GuardianConfiguration, IPolicyEngine>();

    public static synchronized IPolicyEngine getInstance(GuardianConfiguration conf) throws GuardianClientException {
        IPolicyEngine engine = engineMap.get(conf);
        if (engine == null) {
            engine = new PolicyEngine(conf);
            engineMap.put(conf, engine);
        }
        return engine;
    }
}
