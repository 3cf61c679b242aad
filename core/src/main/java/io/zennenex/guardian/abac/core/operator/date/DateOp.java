/*
 * Shared base for the date operators: the constructor parses each target string with the pattern
 * yyyy-MM-dd HH:mm:ss into dateList, and the subclasses compare the input with those dates in
 * evaluate.
 */
package io.zennenex.guardian.abac.core.operator.date;

import io.zennenex.guardian.abac.core.operator.Operator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DateOp extends Operator {
    public static final String NAME = "DateGreaterThan";

    private static final Logger LOG = LoggerFactory.getLogger(DateOp.class);

    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<Date> dateList = new ArrayList<>();

    public DateOp(List<String> values, String qualifier) {
        super(values, qualifier);
        if (values != null) {
            for (String value : values) {
                try {
                    // A string that fails to parse is logged and dropped, so dateList can be
                    // shorter than values, and if every string fails, evaluate sees an empty list.
                    dateList.add(dateFormat.parse(value));
                } catch (ParseException e) {
                    LOG.error("Parse value {} to date failed.", value, e);
                }
            }
        }
    }
}
