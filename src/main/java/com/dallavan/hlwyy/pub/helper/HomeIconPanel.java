/*
 * Builds the home screen's grid of shortcut icons and wires each icon to a screen. addIcons
 * inflates one cell for each entry of IconVo.getPager01IconList, in list order, and sizes it as
 * one slot of a four-column, two-row grid. It appends each cell to the given FlowLayout and then
 * binds clicks by child position. The first four handlers navigate with the stored context and the
 * NavigationCallback created in the constructor. The last three are static and navigate with
 * neither.
 */
package com.dallavan.hlwyy.pub.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.FlowLayout;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.common.util.h5url.H5PageUrls;
import com.dallavan.hlwyy.pub.R;
import com.dallavan.hlwyy.pub.arouter.interceptor.LoginRedirectService;
import com.dallavan.hlwyy.pub.model.IconVo;

import java.util.List;

public class HomeIconPanel {
    private Context context;
    private List<IconVo> icons;
    /**
     * Callback handed to ARouter on the instance-level navigations; one is created per panel in
     * the constructor and shared by all of them.
     */
    private NavigationCallback interceptor;

    public HomeIconPanel(Context context) {
        this.context = context;
        this.interceptor = new LoginRedirectService();
        icons = IconVo.getPager01IconList();
    }

    /**
     * Call this only on an empty container. Click binding picks children by index, so any view
     * already in the container would shift every handler onto a different icon.
     */
    public void addIcons(FlowLayout homeIconContainer) {
        for (int position = 0; position < icons.size(); position++) {
            IconVo vo = icons.get(position);
            View view = createIconView(vo.title, vo.iconRes);
            homeIconContainer.addView(view);
        }
        bindIconClicks(homeIconContainer);
    }

    private View createIconView(String title, int iconRes) {
        // Inflating with a null parent drops the root's layout_* attributes, so the size is set
        // explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.app_layout_home, null);
        int rowCount = 2;//有两行
        int columnCount = 4;//每行有4个
        // Cell size is the screen width minus the dp_30 dimension, split over four columns, by the
        // dp_200 height split over two rows. With a 1080 px screen and dp_30 resolving to 90 px,
        // each cell is 990 / 4 = 247 px wide after integer division.
        int width = (int) (ScreenUtils.getScreenWidth() - context.getResources().getDimension(R.dimen.dp_30));
        int height = (int) context.getResources().getDimension(R.dimen.dp_200);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width / columnCount, height / rowCount);

        view.setLayoutParams(layoutParams);

        TextView titleTv = view.findViewById(R.id.title_tv);
        titleTv.setText(title);

        ImageView iconIv = view.findViewById(R.id.icon_iv);
        iconIv.setImageResource(iconRes);
        return view;
    }

    /**
     * Handlers are tied to child positions 0 to 6, so the order of getPager01IconList decides
     * which icon opens which screen. Position 1 only shows a toast, and a child beyond index 6
     * gets no handler here.
     */
    private void bindIconClicks(FlowLayout homeIconContainer) {
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(0), (view) -> openPatientInfo(view));
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(1), HomeIconPanel::showUnderDevelopment);
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(2), (view) -> openReportHome(view));
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(3), (view) -> openPriceNotice(view));
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(4), HomeIconPanel::openHospIntro);
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(5), HomeIconPanel::openHealthNews);
        ClickUtil.setOnClickListener(homeIconContainer.getChildAt(6), HomeIconPanel::openHealthPedia);
    }

    private void openPatientInfo(View v) {
        ARouter.getInstance()
                .build("/intelligent/IntelligentPatientInfoActivity")
                .navigation(context, interceptor);
    }

    private static void showUnderDevelopment(View view) {
        ToastUtil.show("正在开发中");
    }

    private void openReportHome(View v) {
        ARouter.getInstance()
                .build("/report/ReportHomeActivity")
                .withInt("source", 1)
                .navigation(context, interceptor);
    }

    private void openPriceNotice(View v) {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "价格公示")
                .withString("url", H5PageUrls.getPriceUrl())
                .navigation(context, interceptor);
    }

    /**
     * Static handlers have no access to the panel's context or callback, so they call navigation()
     * with no arguments.
     */
    private static void openHospIntro(View view) {
        ARouter.getInstance()
                .build("/hosp/HospIntroduceActivity")
                .withString("title", "医院介绍")
                .withString("url", H5PageUrls.getAboutUrl())
                .navigation();
    }

    private static void openHealthNews(View view) {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "健康资讯")
                .withString("url", H5PageUrls.getNewsUrl())
                .navigation();
    }

    private static void openHealthPedia(View view) {
        ARouter.getInstance()
                .build("/common/WebActivity")
                .withString("title", "健康百科")
                .withString("url", "https://knowledge.example/ckbserver/view/index")
                .navigation();
    }
}
