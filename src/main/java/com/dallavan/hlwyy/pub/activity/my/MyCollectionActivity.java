/*
 * Shows the collected doctors as a list, and from each row opens a doctor's appointment page or
 * online-inquiry page. loadData requests the list from the server and passes it to the base class
 * through onDataLoaded, or passes the error message through onLoadError. The adapter from
 * createAdapter then fills each row. An event tagged CollectDocSucceedEvent triggers the same
 * request again, so the list refreshes after a doctor is collected elsewhere. Each row action is
 * gated on the same flag that decides how its button looks.
 */
package com.dallavan.hlwyy.pub.activity.my;

import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.StringUtils;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.common.view.DrawableTextView;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.model.CollectedDoctorsVo;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 收藏列表页面
 */
@Route(path = "/app/MyCollectionActivity")
public class MyCollectionActivity extends BaseRvActivity<CollectedDoctorsVo> {

    @Override
    protected void initViews() {
        // Only the toolbar title is set here; the list itself comes from the base class.
        initToolbar("我的收藏");
    }

    @Override
    protected MultiItemTypeAdapter<CollectedDoctorsVo> createAdapter(List<CollectedDoctorsVo> datas) {
        // convert sets every view of the row on each call, because a holder can carry text,
        // visibility, colours and icons left over from another doctor.
        return new CommonAdapter<CollectedDoctorsVo>(mContext, R.layout.app_item_collection_doctor, datas) {

            @Override
            protected void convert(ViewHolder holder, CollectedDoctorsVo vo, int position) {
                loadHeadPortrait(vo.doctorHeadPortrait, (CircleImageView) holder.getView(R.id.header_iv));

                // The level tag is hidden when the level is null or empty. The click listeners are
                // set again on each bind so that they capture this row's vo rather than one bound
                // to the holder earlier.
                holder.setText(R.id.doctor_name_tv, vo.doctorName)
                        .setVisible(R.id.doctor_level_tv, !TextUtils.isEmpty(vo.doctorLevel))
                        .setText(R.id.doctor_level_tv, vo.doctorLevel)
                        .setText(R.id.department_name_tv, StringUtils.joinWithSpace(new String[]{"所属科室", vo.departmentName}))
                        .setOnClickListener(R.id.collection_mzyy_tv, view -> openDoctorHome(vo, view))
                        .setOnClickListener(R.id.collection_zxzx_tv, view -> openOnlineInquiry(vo, view));

                // Only a flag of exactly 1 counts as open. Any other value, including 0, greys out
                // the appointment button and shows its closed icon at 18dp by 18dp; an open flag
                // restores the layout's colour and no icon, since rows are recycled.
                DrawableTextView mzyyView = (DrawableTextView) holder.getView(R.id.collection_mzyy_tv);
                if (1 != vo.outpatientFlag) {
                    mzyyView.setTextColor(getResources().getColor(R.color.text_tips));
                    mzyyView.setDrawableSize(0, getResources().getDrawable(R.drawable.app_collection_icon_mzyy_closed), (int) getResources().getDimension(R.dimen.dp_18), (int) getResources().getDimension(R.dimen.dp_18));
                } else {
                    mzyyView.setTextColor(getResources().getColor(R.color.main));
                    mzyyView.setDrawable(0, null);
                }

                // Same rule as the appointment button, applied to the online-inquiry flag.
                DrawableTextView zxzxView = (DrawableTextView) holder.getView(R.id.collection_zxzx_tv);
                if (1 != vo.onlineInquiryFlag) {
                    zxzxView.setTextColor(getResources().getColor(R.color.text_tips));
                    zxzxView.setDrawableSize(0, getResources().getDrawable(R.drawable.app_collection_icon_zxzx_closed), (int) getResources().getDimension(R.dimen.dp_18), (int) getResources().getDimension(R.dimen.dp_18));
                } else {
                    zxzxView.setTextColor(getResources().getColor(R.color.main));
                    zxzxView.setDrawable(0, null);
                }
            }

            // The flag is checked again here, so tapping a greyed-out appointment button does
            // nothing. With a flag of 1 it opens the doctor home page with isCloud false and the
            // doctor and department codes.
            @SuppressWarnings("all")
            private void openDoctorHome(CollectedDoctorsVo vo, View view) {
                if (1 != vo.outpatientFlag) {
                    return;
                }
                ARouter.getInstance().build("/appoint/DocHomeActivity")
                        .withBoolean("isCloud", false)
                        .withString("docCode", vo.doctorCode)
                        .withString("depCode", vo.departmentCode).navigation();
            }

            // Same gate for online inquiry: only a flag of 1 opens the remote-service web page, at
            // a URL built from the doctor and department ids.
            @SuppressWarnings("all")
            private void openOnlineInquiry(CollectedDoctorsVo vo, View view) {
                if (1 != vo.onlineInquiryFlag) {
                    return;
                }
                ARouter.getInstance().build("/remoteservice/RemoteServiceWebActivity")
                        .withString("url", H5PageUrls.getDoctorDetailUrl(vo.doctorId, vo.departmentId)).navigation();
            }
        };
    }

    /**
     * Loads the portrait centre-cropped into the circular view. The default header image shows
     * while loading and also stays when loading fails, for example for a null or broken URL.
     */
    private void loadHeadPortrait(String url, CircleImageView imageView) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.app_header_default)
                .error(R.drawable.app_header_default);
        Glide.with(mContext).load(url).apply(options).into(imageView);
    }

    /**
     * Called by the base class and again from onEventBus. The result object is cast to the list
     * type the parser was declared with, and an error passes on only the exception's message.
     */
    @Override
    protected void loadData() {
        HttpClient.getInstance().url("auth/doctorCollect/queryDoctorCollectList")
                .request(new ObjectResponseParser<List<CollectedDoctorsVo>>() {
                })
                .compose(ClickUtil.bindLifecycle(this, this))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object result) {
                        onDoctorsLoaded((List<CollectedDoctorsVo>) result);
                    }

                    protected void onDoctorsLoaded(List<CollectedDoctorsVo> doctors) {
                        onDataLoaded(doctors);
                    }

                    @Override
                    public void onError(HttpException e) {
                        onLoadError(e.getMessage());
                    }
                });
    }

    /**
     * 事件总线信息接收
     */
    @Override
    public void onEventBus(Event event) {
        // Events with any other tag are ignored.
        String tag = event.tag;
        if ("CollectDocSucceedEvent".equals(tag)) {
            loadData();
        }
    }
}
