/*
 * Converts a numeric service type into its Chinese display name and defines the busId marker
 * annotation for such parameters.
 */
package com.dallavan.common.constant;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class RemoteBus {
    /**
     * Codes 1 to 7 each map to one name, so 3 gives 电话咨询 (phone consultation). Any other value,
     * including 0, gives an empty string.
     */
    public static String getBusName(@busId int busId) {
        String name;
        switch (busId) {
            case 1:
                name = "图文咨询";
                break;
            case 2:
                name = "复诊配药";
                break;
            case 3:
                name = "电话咨询";
                break;
            case 4:
                name = "视频咨询";
                break;
            case 5:
                name = "云诊室";
                break;
            case 6:
                name = "协同门诊";
                break;
            case 7:
                name = "专科随访";
                break;
            default:
                name = "";
        }
        return name;
    }

    /**
     * Source-retained, so it only documents parameters and is not checked at run time.
     */
    @Target(ElementType.PARAMETER)
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface busId {}
}
