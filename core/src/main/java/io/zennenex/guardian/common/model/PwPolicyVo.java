/*
 * Holds three integer settings named for minimum length, maximum age in days and maximum failures,
 * as a bean with no checks. Each starts at 0 under the empty constructor, and the setters accept
 * any int, including negatives.
 */
package io.zennenex.guardian.common.model;

public class PwPolicyVo {

    private int minLength;
    private int maxAgeDays;
    private int maxFailures;

    public PwPolicyVo() {
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxAgeDays() {
        return maxAgeDays;
    }

    public void setMaxAgeDays(int maxAgeDays) {
        this.maxAgeDays = maxAgeDays;
    }

    public int getMaxFailures() {
        return maxFailures;
    }

    public void setMaxFailures(int maxFailures) {
        this.maxFailures = maxFailures;
    }
}
