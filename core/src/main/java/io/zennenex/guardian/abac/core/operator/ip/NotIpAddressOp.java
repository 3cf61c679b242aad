/*
 * Negated IP range test: the same per-range containment check as IpAddressOp feeds checkNegative,
 * so Any holds when the address lies outside at least one range and All holds when it lies in
 * none.
 */
package io.zennenex.guardian.abac.core.operator.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class NotIpAddressOp extends IpOp {
    public static final String NAME = "NotIpAddress";

    public NotIpAddressOp(List<String> targets, String qualifier) {
        super(targets, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        // A null input, no parsed ranges and, below, an unresolvable address all return true, the
        // opposite of IpAddressOp.
        if (input == null || ipRanges.size() == 0) {
            return true;
        }
        String ipAddress = (String) input;
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(ipAddress);
        } catch (UnknownHostException e) {
            return true;
        }
        long address = ipToLong(inetAddress);
        boolean meetOnce = false;
        boolean meetAll = true;
        for (IpRange ipRange : ipRanges) {
            if (ipRange.inRange(address)) {
                meetOnce = true;
            } else {
                meetAll = false;
            }
        }
        return checkNegative(meetOnce, meetAll);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
