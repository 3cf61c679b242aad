/*
 * Checks whether an input address string falls inside the IP ranges parsed from the targets,
 * turning the address into a number with ipToLong and letting the qualifier decide whether one
 * range or every range must contain it.
 */
package io.zennenex.guardian.abac.core.operator.ip;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class IpAddressOp extends IpOp {
    public static final String NAME = "IpAddress";

    public IpAddressOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        if (input == null || ipRanges.size() == 0) {
            return false;
        }
        String ipAddress = (String) input;
        InetAddress inetAddress;
        try {
            // InetAddress.getByName also accepts host names and may look them up; an input it
            // cannot resolve returns false instead of throwing.
            inetAddress = InetAddress.getByName(ipAddress);
        } catch (UnknownHostException e) {
            return false;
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
        return checkPositive(meetOnce, meetAll);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
