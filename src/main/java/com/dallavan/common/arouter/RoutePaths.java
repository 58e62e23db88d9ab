/*
 * Holds two fixed lists of ARouter route paths that other code can check a destination against.
 */
package com.dallavan.common.arouter;

import java.util.Arrays;
import java.util.List;

public class RoutePaths {

	/**
	 * Fourteen paths; unlike certificatePaths it includes /account/AccountSettingActivity and
	 * leaves out /family/CertificateActivity. Arrays.asList gives a fixed-size list, so add or
	 * remove throws UnsupportedOperationException.
	 */
	public static final List<String> paths = Arrays.asList(
			"/appoint/AppointNoticeActivity",
			"/remoteservice/RemoteServiceHomeActivity",
			"/report/ReportHomeActivity",
			"/prepay/PrepayHomeActivity",
			"/sign/SignHomeActivity",
			"/queue/TwoTabQueueActivity",
			"/pay/PayHomeActivity",
			"/mzfy/MzfyHomeActivity",
			"/family/MyFamilyListActivity",
			"/appoint/AppointRecordActivity",
			"/recharge/AccountQueryActivity",
			"/account/AccountSettingActivity",
			"/app/ZyServiceActivity",
			"/healthrecord/HealthRecordHomeActivity"
	);

	/**
	 * The same thirteen shared paths as paths, with /family/CertificateActivity in place of
	 * /account/AccountSettingActivity.
	 */
	public static final List<String> certificatePaths = Arrays.asList(
			"/appoint/AppointNoticeActivity",
			"/remoteservice/RemoteServiceHomeActivity",
			"/report/ReportHomeActivity",
			"/prepay/PrepayHomeActivity",
			"/sign/SignHomeActivity",
			"/queue/TwoTabQueueActivity",
			"/pay/PayHomeActivity",
			"/mzfy/MzfyHomeActivity",
			"/family/MyFamilyListActivity",
			"/appoint/AppointRecordActivity",
			"/recharge/AccountQueryActivity",
			"/app/ZyServiceActivity",
			"/family/CertificateActivity",
			"/healthrecord/HealthRecordHomeActivity"
	);

}
