/*
 * Loads a doctor's photo into an ImageView with Glide, from a URL built from the doctor code.
 */
package com.dallavan.appoint.request;

import android.content.Context;
import android.widget.ImageView;

import com.dallavan.appoint.R;
import com.dallavan.common.util.LogUtils;
import com.dallavan.common.util.UrlConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 加载医生头像
 */
public class DoctorPhotoLoader {

    public static void loadDoctorPhoto(Context context, String doctorCode, ImageView iv){
        // For example, doctorCode D01 gives the base service URL followed by /doctorphoto/D01.jpg.
        String docHeaderUrl = UrlConfig.getBaseServiceUrl() + "/doctorphoto/" + doctorCode + ".jpg";
        LogUtils.debug("TAG", "docHeaderUrl = " + docHeaderUrl);
        // The default header image shows while loading and when the load fails.
        Glide.with(context)
                .load(docHeaderUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.common_doc_header_default)
                        .error(R.drawable.common_doc_header_default)
                )
                .into(iv);
    }
}
