/*
 * Shared base for the IP operators: the constructor turns each target, either a single address or
 * address/prefix, into an inclusive numeric IpRange, and subclasses test a numeric input address
 * against ipRanges. Targets that fail to parse are logged and left out, so they never match.
 */
package io.zennenex.guardian.abac.core.operator.ip;

import io.zennenex.guardian.abac.core.operator.Operator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IpOp extends Operator {
    private static final Logger LOG = LoggerFactory.getLogger(IpOp.class);

    List<IpRange> ipRanges = new ArrayList<>();

    public IpOp(List<String> values, String qualifier) {
        super(values, qualifier);
        if (values != null) {
            for (String value : values) {
                IpRange ipRange = convert(value);
                if (ipRange != null) {
                    ipRanges.add(ipRange);
                }
            }
        }
    }

    private IpRange convert(String ipRange) {
        long ipStart, ipEnd;
        try {
            String[] splits = ipRange.split("/");
            // A plain address becomes a one-address range whose start equals its end.
            if (splits.length == 1) {
                ipStart = ipToLong(InetAddress.getByName(splits[0]));
                ipEnd = ipStart;
            } else if (splits.length == 2) {
                long address = ipToLong(InetAddress.getByName(splits[0]));
                int netmask = 0;
                int cidrPart = Integer.parseInt(splits[1]);
                // Sets the top cidrPart bits, so a prefix of 24 gives 0xFFFFFF00, and a prefix of
                // 0 leaves the mask at zero so the range spans every 32-bit value.
                for (int j = 0; j < cidrPart; ++j) {
                    netmask |= (1 << 31 - j);
                }
                long network = address & netmask;
                // For prefix 24 and address value 0x0A000105, the network is 0x0A000100 and the
                // broadcast, with every host bit set, is 0x0A0001FF; the 0xFFFFFFFFL mask stops
                // the inverted int mask from filling the upper 32 bits.
                long broadcast = network | (~netmask & 0xFFFFFFFFL);
                ipStart = network;
                ipEnd = broadcast;
            } else {
                LOG.warn("Cannot parse {} to ip range", ipRange);
                return null;
            }
        } catch (UnknownHostException | NumberFormatException e) {
            LOG.warn("Cannot parse {} to ip range", ipRange, e);
            return null;
        }
        return new IpRange(ipStart, ipEnd);
    }

    long ipToLong(InetAddress ip) {
        // Packs the address bytes big-endian into a long, and masking with 0xff stops negative
        // bytes from sign-extending, so a four-byte address yields an unsigned 32-bit value.
        byte[] octets = ip.getAddress();
        long result = 0;
        for (byte octet : octets) {
            result <<= 8;
            result |= octet & 0xff;
        }
        return result;
    }

    class IpRange {
        long ipStart;
        long ipEnd;

        public IpRange(long ipStart, long ipEnd) {
            this.ipStart = ipStart;
            this.ipEnd = ipEnd;
        }

        public long getIpEnd() {
            return ipEnd;
        }

        public long getIpStart() {
            return ipStart;
        }

        public boolean inRange(long address) {
            return ipStart <= address && ipEnd >= address;
        }
    }
}
