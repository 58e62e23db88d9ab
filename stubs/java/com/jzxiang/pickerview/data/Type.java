// Stand-in for the jzxiang pickerview library (not served by any registry): the picker types.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL, YEAR_MONTH_DAY, YEAR_MONTH, MONTH_DAY_HOUR_MIN, HOURS_MINS
}
