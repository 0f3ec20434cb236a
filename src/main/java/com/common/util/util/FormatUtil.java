/*
 * Rounds and formats numbers to two decimal places. One method truncates to a float. The others
 * use DecimalFormat patterns that either drop trailing zeros or always show two decimals, with or
 * without thousands grouping.
 */
package com.common.util.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class FormatUtil {
    // 2位小数（不是指最多显示2位小数，是准确2位小数点）
    public static float get2Decimal(double d) {
        // Shifts two places and truncates toward zero, then divides by 100. For example, 3.14159
        // gives 314 and then 3.14, and -1.239 gives -123 and then -1.23.
        long v = BigDecimal.valueOf(d).movePointRight(2).setScale(0, RoundingMode.DOWN).longValue();
        return (float) 1.0 * v / 100;
    }

    /**
     * DecimalFormat rounds half-even by default. For example, 2.0 gives "2" and 2.5 gives "2.5".
     */
    public static String getStr2DecimalMax(double d) {
        DecimalFormat df = new DecimalFormat("#.##");
        String p = df.format(d);
        return p;
    }

    public static String getStr2Decimal(double d) {
        DecimalFormat df = new DecimalFormat("0.00");
        String p = df.format(d);
        return p;
    }

    /**
     * For example, 1234.5 gives "1,234.5".
     */
    public static String getMoney2DecimalMax(double d) {
        DecimalFormat df = new DecimalFormat("###,###.##");
        String p = df.format(d);
        return p;
    }

    /**
     * For example, 1234.5 gives "1,234.50" and 0.5 gives "0.50".
     */
    public static String getMoney2Decimal(double d) {
        DecimalFormat df = new DecimalFormat("###,##0.00");
        String p = df.format(d);
        return p;
    }
}
