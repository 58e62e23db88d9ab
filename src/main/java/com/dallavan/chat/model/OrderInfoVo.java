/*
 * Public fields with no logic. ChatRowProvider keeps this object and reads doctorName each time it
 * sets up a doctor row.
 */
package com.dallavan.chat.model;

/**
 * The consultation of an open chat room as its screens and rows read it (filled from ChatInfoVo).
 */
public class OrderInfoVo {
    public String consultId;
    public String status;
    public String doctorId;
    public String doctorCode;
    public String doctorName;
    public String departmentId;
    public int remoteBusId;
    public String consultType;
}
