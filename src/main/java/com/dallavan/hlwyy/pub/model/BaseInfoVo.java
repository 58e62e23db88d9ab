/*
 * Holds department and doctor identifiers in two nested non-static classes, each tied to an
 * enclosing instance.
 */
package com.dallavan.hlwyy.pub.model;

public class BaseInfoVo {
    public DeptInfo deptInfo;
    public DocInfo docInfo;

    public class DeptInfo {
        public String id;
        public String code;
    }

    public class DocInfo {
        public String id;
        public String code;
        public String uid;
        public String name;
    }
}
