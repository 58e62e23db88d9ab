/*
 * Holds one evaluation as public mutable fields; evaluateTime stays text, and labelList stays null
 * until it is assigned.
 */
package com.dallavan.evaluate.model;

import java.util.List;

/**
 * A patient's evaluation of a doctor; score is on the 10-point scale.
 */
public class EvaluateVo {
    public String patientName;
    public String evaluateTime;
    public String content;
    public double score;
    public List<EvaluateLabVo> labelList;
}
