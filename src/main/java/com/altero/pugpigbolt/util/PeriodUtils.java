/*
 * Parses ISO-8601 period text such as "P1M", falling back to a default, and tests whether a period
 * is strictly positive.
 */
package com.altero.pugpigbolt.util;

import android.text.TextUtils;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Period;

public class PeriodUtils
{
    /**
     * Null or empty text, or text that fails to parse, gives defaultPeriod: "P7D" yields 7 days,
     * while "7 days" yields the default.
     */
    public static Period periodFromString(String text, Period defaultPeriod)
    {
        Period returnPeriod = defaultPeriod;

        if (!TextUtils.isEmpty(text))
        {
            try
            {
                returnPeriod = Period.parse(text);
            }
            catch (DateTimeException e)
            {
                return defaultPeriod;
            }
        }

        return returnPeriod;
    }

    /**
     * isNegative is true if any unit is negative, so a mixed period such as P1M-1D does not count
     * as positive.
     */
    public static boolean isPositive(Period period)
    {
        return !period.isNegative() && !period.isZero();
    }
}
