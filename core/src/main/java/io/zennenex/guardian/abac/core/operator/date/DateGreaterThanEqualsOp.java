/*
 * Tests whether an input Date is at or after the parsed target dates, with the qualifier choosing
 * whether one target or every target must be satisfied.
 */
package io.zennenex.guardian.abac.core.operator.date;

import java.util.Date;
import java.util.List;

public class DateGreaterThanEqualsOp extends DateOp {
    public static final String NAME = "DateGreaterThanEquals";

    public DateGreaterThanEqualsOp(List<String> values, String qualifier) {
        super(values, qualifier);
    }

    @Override
    public boolean evaluate(Object input) {
        if (input == null || dateList.size() == 0) {
            return false;
        }
        Date inputDate = (Date) input;
        boolean meetOnce = false;
        boolean meetAll = true;
        for (Date date : dateList) {
            // For targets T1 before T2 and an input between them, only T1 is met, so Any returns
            // true and All false; an input equal to a target counts as met.
            if (inputDate.equals(date) || inputDate.after(date)) {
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
