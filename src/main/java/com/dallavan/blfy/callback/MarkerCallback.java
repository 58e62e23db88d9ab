package com.dallavan.blfy.callback;

/**
 * Declares no methods; the picture upload hands an empty one to the JKCS upload callback.
 */
public interface MarkerCallback {

}
