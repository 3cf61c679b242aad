/*
 * Maps an operator name to a new operator built from the given target strings and qualifier name,
 * covering the IP, string and date families. Each case compares against the NAME constant of its
 * class, so the accepted names are exactly those constants. Any other name is logged at error
 * level and yields a NopOp, which ignores the supplied values and qualifier and always evaluates
 * to false, so a misspelled name makes the condition never hold instead of throwing.
 */
package io.zennenex.guardian.abac.core.operator;

import io.zennenex.guardian.abac.core.operator.date.DateEqualsOp;
import io.zennenex.guardian.abac.core.operator.date.DateGreaterThanEqualsOp;
import io.zennenex.guardian.abac.core.operator.date.DateGreaterThanOp;
import io.zennenex.guardian.abac.core.operator.date.DateLessThanEqualsOp;
import io.zennenex.guardian.abac.core.operator.date.DateLessThanOp;
import io.zennenex.guardian.abac.core.operator.date.DateNotEqualsOp;
import io.zennenex.guardian.abac.core.operator.ip.IpAddressOp;
import io.zennenex.guardian.abac.core.operator.ip.NotIpAddressOp;
import io.zennenex.guardian.abac.core.operator.string.StringEqualsIgnoreCaseOp;
import io.zennenex.guardian.abac.core.operator.string.StringEqualsOp;
import io.zennenex.guardian.abac.core.operator.string.StringLikeOp;
import io.zennenex.guardian.abac.core.operator.string.StringNotEqualsIgnoreCaseOp;
import io.zennenex.guardian.abac.core.operator.string.StringNotEqualsOp;
import io.zennenex.guardian.abac.core.operator.string.StringNotLikeOp;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OperatorFactory {
    private static final Logger LOG = LoggerFactory.getLogger(OperatorFactory.class);

    /**
     * A new instance is built on every call and nothing is cached. Switching on a null operator
     * throws NullPointerException, and for a recognized name an unknown qualifier name throws from
     * the Operator constructor.
     */
    public static Operator getOperator(String operator, List<String> values, String qualifier) {
        switch (operator) {
            case IpAddressOp.NAME:
                return new IpAddressOp(values, qualifier);
            case NotIpAddressOp.NAME:
                return new NotIpAddressOp(values, qualifier);
            case StringEqualsOp.NAME:
                return new StringEqualsOp(values, qualifier);
            case StringNotEqualsOp.NAME:
                return new StringNotEqualsOp(values, qualifier);
            case StringEqualsIgnoreCaseOp.NAME:
                return new StringEqualsIgnoreCaseOp(values, qualifier);
            case StringNotEqualsIgnoreCaseOp.NAME:
                return new StringNotEqualsIgnoreCaseOp(values, qualifier);
            case StringLikeOp.NAME:
                return new StringLikeOp(values, qualifier);
            case StringNotLikeOp.NAME:
                return new StringNotLikeOp(values, qualifier);
            case DateEqualsOp.NAME:
                return new DateEqualsOp(values, qualifier);
            case DateNotEqualsOp.NAME:
                return new DateNotEqualsOp(values, qualifier);
            case DateLessThanOp.NAME:
                return new DateLessThanOp(values, qualifier);
            case DateLessThanEqualsOp.NAME:
                return new DateLessThanEqualsOp(values, qualifier);
            case DateGreaterThanOp.NAME:
                return new DateGreaterThanOp(values, qualifier);
            case DateGreaterThanEqualsOp.NAME:
                return new DateGreaterThanEqualsOp(values, qualifier);
            // Unrecognized names do not throw; the error log is the only sign that a condition
            // became a constant false.
            default:
                LOG.error("operator {} is unrecognized", operator);
                return new NopOp();
        }
    }
}
