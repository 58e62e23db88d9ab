/*
 * Pairs a departmentName with its list of QueueHospChildVo entries.
 */
package com.dallavan.queue.model;

import java.util.List;

/**
 * A department of the whole-hospital queue with its doctors' queues.
 */
public class QueueHospGroupVo {
    public String departmentName;
    public List<QueueHospChildVo> listQueues;
}
