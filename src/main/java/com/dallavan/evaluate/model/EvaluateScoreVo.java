/*
 * A scored evaluation item with its id, title and score.
 */
package com.dallavan.evaluate.model;

/**
 * A scored item of an evaluation, on the 10-point scale.
 */
public class EvaluateScoreVo {
    public long id;
    public String title;
    public double score;
}
