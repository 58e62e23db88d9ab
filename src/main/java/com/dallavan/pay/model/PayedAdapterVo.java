/*
 * isParent tells which of parentVo and childVo this row uses.
 */
package com.dallavan.pay.model;

/**
 * A row of the paid list: an invoice (parent) or one of its items (child).
 */
public class PayedAdapterVo {
    public boolean isParent;
    public PayedVo parentVo;
    public PayedItemVo childVo;
}
