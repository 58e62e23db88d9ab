/*
 * An evaluation as given: its scored items, its free text and its chosen labels.
 */
package com.dallavan.evaluate.model;

import java.util.List;

/**
 * An evaluation as the patient gave it.
 */
public class EvaluateDetailVo {
    public List<EvaluateScoreVo> scoreList;
    public String content;
    public List<EvaluateLabVo> labelList;
}
