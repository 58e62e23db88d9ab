/*
 * Declares the host operations the bridge works through: three hooks taking Activity callback
 * arguments, many operations that take an Activity, string arguments and a ResultCallback, and
 * onMerchantChanged. BSINCPManager stores the implementation passed to initialize and returns it
 * from getBridge. Of these methods it calls only onMerchantChanged itself. Results reach callers
 * as one RequestParams through ResultCallback.onResult.
 */
package com.dramevan.hlmodel.bsincp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dramevan.hlmodel.d.RequestParams;

/**
 * Host-side operations the bridge calls into. Results come back through ResultCallback; the two
 * choosers also return a boolean.
 */
public interface BridgeApi {
    void onDestroy(Activity activity);

    /**
     * Takes the same arguments as Activity.onActivityResult, plus the Activity that received them.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultIntent);

    void onRequestPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);


    /* API */
    void queryPatient(Activity activity, ResultCallback resultCallback, String cardType, String cardNo);

    void login(Activity activity, ResultCallback resultCallback, boolean needAuth, boolean needSign);

    void getUserCache(Activity activity, String tk, ResultCallback resultCallback);

    void launchMiniProgramPay(Activity activity, String miniProAppid, String path, String miniprogramType, ResultCallback resultCallback);

    void toAuth(Activity act, String cardType, String cardNo, String mpiId, String personName, ResultCallback resultCallback);

    void toConsultVideo(Activity activity, String token, String tenantCode,
                       String consultId, String consultType, String patientName, String userImUid, String userId, String userAvatar,
                       String doctorName, String doctorId, String doctorImUid, String doctorAvatar, ResultCallback result);

    /**
     * Takes the same identities as toConsultVideo, plus doctor sex, patient sex and patient age
     * before the callback.
     */
    void toConsult(Activity activity, String token, String tenantCode, String consultId, String consultType,
                           String patientName, String userImUid, String userId, String userAvatar, String doctorName,
                           String doctorId, String doctorImUid, String doctorAvatar, String doctorSex, String patientSex, String patientAge, ResultCallback result);

    /**
     * The user fields come in a different order than in toConsult (userId, userAvatar, userImUid),
     * so positional callers must follow this declaration.
     */
    void sendConsultMsg(Activity activity, String consultId, String consultType, String patientName, String userId,
                               String userAvatar, String userImUid, String doctorName, String doctorId, String doctorImUid, String doctorAvatar,
                               String patientSex, String patientAge, String msgType, String title, String subTitle, String images, String toRole, String text, ResultCallback result);

    /**
     * BSINCPManager.updateMerchantCode calls this with the application context before replacing
     * its field, and only when a code is already stored, so oldMerchantCode is never empty from
     * there.
     */
    void onMerchantChanged(Context context, String oldMerchantCode, String newMerchantCode);

    boolean choosePatient(Activity act, ResultCallback result);

    void getUserInfo(Activity act, ResultCallback result, boolean needAuth, boolean needSign);

    void toSignDoctor(Activity act, String cardType, String cardNo, String mpiId, String personName, ResultCallback result);

    void getSignInfo(Activity activity, String cardType, String cardNo, String mpiId, ResultCallback callback);

    boolean chooseAddress(Activity act, ResultCallback result);

    void viewPhr(Activity act, String cardNo, String cardType, String personName, String phoneNo, ResultCallback result);

    void toConsultQueue(Activity activity, String token, String tenantCode, String consultId, ResultCallback callback);

    void locate(Activity activity, ResultCallback result);

    interface ResultCallback {
        /**
         * bridge 调用结果回调
         */
        void onResult(RequestParams result);
    }
}
