/*
 * Finds a family member in the contact list returned by the server, matching either by id or by ID
 * card number, and reports the first match to a FamilyMatchListener. Both queries share one lazily
 * created HttpRequest, show the activity's loading dialog before sending and hide it in the finish
 * hook. Failures only show a toast.
 */
package com.dallavan.common.family;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.network.HttpRequest;

import java.util.List;

public class FamilyMatcher implements FamilyQuery {

	private BaseLoadingActivity activity;
	/**
	 * Created on the first query and reused by every later one, so both query methods configure
	 * the same object.
	 */
	private HttpRequest request;

	public FamilyMatcher(BaseLoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void queryById(String id, FamilyMatchListener listener) {
		if (request == null) request = new HttpRequest();
		activity.showLoadingDialog();
		request
				.setType(HttpRequest.RequestType.FORM)
				.setUrl("auth/ainfo/contact/list")
				.onSuccess((urlString, responseBody, msg) -> matchIdResponse(id, listener, urlString, responseBody, msg))
				.onFail((code, errorMsg) -> showContactFailure(code, errorMsg))
				.onFinish(() -> hideLoading())
				.execute(this);
	}

	/**
	 * Compares each record's id in string form, so an id of 12 matches the argument "12". Only the
	 * first match is reported; an empty, null or unmatched list never calls the listener.
	 */
	private static void matchIdResponse(String id, FamilyMatchListener listener, String urlString, String responseBody, String msg) {
		List<FamilyVo> result = JSON.parseArray(responseBody, FamilyVo.class);
		if (result != null && result.size() > 0) {
			for (FamilyVo vo : result) {
				if (String.valueOf(vo.id).equals(id)) {
					listener.onFamilyMatched(vo);
					return;
				}
			}
		}
	}

	private static void showContactFailure(int code, String errorMsg) {
		ToastUtil.show(errorMsg);
	}

	private void hideLoading() {
		activity.dismissLoadingDialog();
	}

	@Override
	public void queryByIdcard(String idcard, FamilyMatchListener listener) {
		if (request == null) request = new HttpRequest();
		activity.showLoadingDialog();
		request
				.setType(HttpRequest.RequestType.FORM)
				.setUrl("auth/ainfo/contact/list")
				.onSuccess((urlString, responseBody, msg) -> matchIdcardResponse(idcard, listener, urlString, responseBody, msg))
				.onFail((code, errorMsg) -> showContactError(code, errorMsg))
				.onFinish(() -> hideLoadingDialog())
				.execute(this);
	}

	/**
	 * Same scan as matchIdResponse, but compares the idcard field with equals, so the text must
	 * agree exactly, including case and spacing.
	 */
	private static void matchIdcardResponse(String idcard, FamilyMatchListener listener, String urlString, String responseBody, String msg) {
		List<FamilyVo> result = JSON.parseArray(responseBody, FamilyVo.class);
		if (result != null && result.size() > 0) {
			for (FamilyVo vo : result) {
				if (vo.idcard.equals(idcard)) {
					listener.onFamilyMatched(vo);
					return;
				}
			}
		}
	}

	private static void showContactError(int code, String errorMsg) {
		ToastUtil.show(errorMsg);
	}

	private void hideLoadingDialog() {
		activity.dismissLoadingDialog();
	}

}
