/*
 * A HashMap of context values keyed by the names that expressions read, such as UserName,
 * GroupName, Action or CurrentTime.
 */
package io.zennenex.guardian.common.model.v2;

import java.util.Date;
import java.util.HashMap;

/**
 * Context values of a policy check, such as SourceIp, keyed by the expressions' context keys.
 */
public class EnvContextVo extends HashMap<String, Object> {

    public EnvContextVo() {
    }

    /**
     * Copies the given context, which may be null, and adds the current time under CurrentTime
     * when the copy has none.
     */
    public EnvContextVo(EnvContextVo contextVo) {
        if (contextVo != null) {
            putAll(contextVo);
        }
        // Because putIfAbsent is used, a caller can fix the time by supplying CurrentTime in the
        // source context.
        putIfAbsent("CurrentTime", new Date());
    }
}
