/*
 * Checks by identity card type and number whether a patient is in hospital.
 */
package com.dallavan.common.inhospital;

public interface InhospitalQuery {

    void queryInhospital(String identityCardType, String identityCardNumber, final InhospitalCallback callback);

}
