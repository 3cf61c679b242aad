/*
 * Reports the server's status string, a start time and entity counts keyed by kind, as a bean the
 * caller fills through setters.
 */
package io.zennenex.guardian.common.model.metrics;

import java.util.Map;

/**
 * The server state: its status, start time and the number of entities it holds by kind.
 */
public class HealthStatus {

    private String status;
    /**
     * A primitive long, so a start time that was never set reads as 0 rather than null.
     */
    private long startTime;
    /**
     * Counts are boxed Integers keyed by kind; a kind that isn't present gives null, not 0.
     */
    private Map<String, Integer> counts;

    public HealthStatus() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Map<String, Integer> getCounts() {
        return counts;
    }

    public void setCounts(Map<String, Integer> counts) {
        this.counts = counts;
    }
}
