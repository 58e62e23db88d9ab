/*
 * Groups a list of DeptVo departments under the name of their parent department.
 */
package com.dallavan.appoint.model;

import com.dallavan.common.model.DeptVo;

import java.util.List;

/**
 * A parent department with the departments under it.
 */
public class GroupDeptVo {
    public String parentDepartmentName;
    public List<DeptVo> departmentList;
}
