package com.dallavan.remoteservice.model;

/**
 * A drug order row of the drug order list.
 */
public class DrugOrderVo {
}
