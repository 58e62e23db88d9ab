package com.dallavan.checkappointment.a.b;

/**
 * 医院回调
 *
 */
public interface OrganizationCallback {}
