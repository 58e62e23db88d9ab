/*
 * Deprecated callback that delivers loaded system config entries as varargs, or an error message
 * on failure.
 */
package com.dallavan.common.callback2;

import com.dallavan.common.model.SystemConfigVo;

@Deprecated
public interface SystemConfigCallback {
    void onConfigLoaded(SystemConfigVo... vos);

    void onConfigError(String message);
}
