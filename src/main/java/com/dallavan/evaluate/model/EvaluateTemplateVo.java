/*
 * Template saying which evaluation parts are switched on, as int flags, together with its score
 * items and labels.
 */
package com.dallavan.evaluate.model;

import java.util.List;

/**
 * An evaluation template: which parts are switched on (1) and its score items and labels.
 */
public class EvaluateTemplateVo {
    public int evaluateService;
    public int scoreService;
    public int contentService;
    public int labelService;
    public List<EvaluateScoreVo> scoreList;
    public List<EvaluateLabVo> labelList;

    /**
     * Each check is true only for the value 1; 0, 2 or any other value means the part is off.
     */
    public boolean turnOnEvaluateService() {
        return evaluateService == 1;
    }

    public boolean openScoreService() {
        return scoreService == 1;
    }

    public boolean openContentService() {
        return contentService == 1;
    }

    public boolean openLabelService() {
        return labelService == 1;
    }
}
