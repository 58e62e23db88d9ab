/*
 * Generic page wrapper; T is the report type that each caller chooses.
 */
package com.dallavan.report.model;

import java.util.List;

/**
 * 报告列表vo: one page of reports under "list".
 */
public class ReportGroupVo<T> {
    public List<T> list;
}
