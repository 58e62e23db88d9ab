/*
 * Callback that receives the whole slot list and the index of the tapped slot.
 */
package com.dallavan.appoint.request;

import com.dallavan.appoint.model.NumberVo;

import java.util.List;

public interface DialogItemClickListener {
    void onDialogItemClick(List<NumberVo> list, int pos);
}
