/*
 * Told either the patient's current in-hospital record or that the patient is not in hospital.
 */
package com.dallavan.common.inhospital;

import com.dallavan.common.model.InhospitalVo;

public interface InhospitalCallback {

    void onInhospitalFound(InhospitalVo item);

    void onNotInhospital();

}
