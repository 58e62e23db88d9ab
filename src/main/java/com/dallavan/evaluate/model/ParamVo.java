/*
 * The boxed Double score stays null when only a label id is sent.
 */
package com.dallavan.evaluate.model;

/**
 * A chosen label (id) or a given score (id, score) as sent with an evaluation.
 */
public class ParamVo {
    public long id;
    public Double score;
}
