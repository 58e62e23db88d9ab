/*
 * Looks up a family member by id or by ID card number, reporting through a listener.
 */
package com.dallavan.common.family;

public interface FamilyQuery {

    void queryById(String id, FamilyMatchListener listener);

    void queryByIdcard(String idcard, FamilyMatchListener listener);

}
