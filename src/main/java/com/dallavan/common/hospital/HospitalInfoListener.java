/*
 * Receives hospital information once it has loaded.
 */
package com.dallavan.common.hospital;

import com.dallavan.common.model.HospitalInfoVo;

public interface HospitalInfoListener {

	void onGetHospInfoSucceed(HospitalInfoVo hospitalInfoVo);

}
