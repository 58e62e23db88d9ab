/*
 * Single-method callback that receives the address the user selected.
 */
package com.dallavan.blfy.callback;

import androidx.annotation.NonNull;

import com.dallavan.blfy.model.BlfyAddressVo;

/**
 * 地址修改
 */
public interface AddressCallback {

    void onAddressSelected(@NonNull BlfyAddressVo vo);

}
