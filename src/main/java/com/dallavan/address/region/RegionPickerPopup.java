/*
 * Shows a bottom popup where the user picks a province, then a city, then an area, and hands the
 * three picks to a listener. Provinces come from setProvinces. Cities and areas are fetched from
 * the server by parent id and cached in their own lists. One list, displayedItems, backs the
 * adapter, and currentLevel decides which cached list is copied into it, which row is highlighted
 * and what a tap does. A mask view dims the window while the popup is open, and every dismissal
 * removes it and clears all picks.
 */
package com.dallavan.address.region;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dallavan.address.R;
import com.dallavan.address.model.CommonAddressVo;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

public class RegionPickerPopup {

    private RecyclerView      recyclerView;
    private ProgressBar       loadingBar;
    private TextView          provinceTv;
    private TextView          cityTv;
    private TextView          areaTv;
    private TextView          cancelTv;
    private PopupWindow       popupWindow;
    private CommonAdapter<CommonAddressVo> adapter;
    private View              maskView;
    private ViewGroup         decorView;
    private OnAddressSelectedListener listener;
    private HttpRequest       request;
    /**
     * setProvinces replaces this list wholesale, and show refuses to open while it is empty.
     */
    private List<CommonAddressVo> provinces = new ArrayList<>();
    private List<CommonAddressVo> cities    = new ArrayList<>();
    private List<CommonAddressVo> areas     = new ArrayList<>();
    /**
     * This is the adapter's only data source. Every level switch clears it, copies in provinces,
     * cities or areas, and calls notifyDataSetChanged.
     */
    private List<CommonAddressVo> displayedItems   = new ArrayList<>();
    /**
     * Picks are compared by id only. selectedProvince and selectedCity also supply the pid for the
     * next region request.
     */
    private CommonAddressVo       selectedProvince;
    private CommonAddressVo       selectedCity;
    private CommonAddressVo       selectedArea;
    private BaseActivity      activity;
    // 1 = province, 2 = city, 3 = area
    private int currentLevel = 1;

    public RegionPickerPopup(BaseActivity activity) {
        this.activity = activity;
        // The mask is added to this decor view when the popup opens, so it covers the whole window
        // behind the popup.
        decorView = (ViewGroup) this.activity.getWindow().getDecorView();
        maskView = new View(this.activity);
        maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.overlay));

        initPopup();
        bindClickListeners();
    }

    private void initPopup() {
        View view = LayoutInflater.from(activity).inflate(R.layout.address_layout_pw_select, null);
        recyclerView = view.findViewById(R.id.recyclerview);
        loadingBar = view.findViewById(R.id.loading_bar);
        provinceTv = view.findViewById(R.id.province_tv);
        cityTv = view.findViewById(R.id.city_tv);
        areaTv = view.findViewById(R.id.area_tv);
        cancelTv = view.findViewById(R.id.cancel_tv);

        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(view);
        // -1 is MATCH_PARENT, so the popup spans the screen width, while its height is fixed at
        // half the screen height.
        popupWindow.setWidth(-1);
        popupWindow.setHeight(ScreenUtils.getScreenHeight() / 2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimationBottomToTop);
        // Every way of closing the popup, including an area pick and cancel, runs onPopupDismiss,
        // which removes the mask and resets the picks.
        popupWindow.setOnDismissListener(() -> onPopupDismiss());

        initAdapter();
    }

    private void onPopupDismiss() {
        decorView.removeView(maskView);
        resetSelection();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<CommonAddressVo>(activity, R.layout.address_item_city_select, displayedItems) {
            @Override
            protected void convert(ViewHolder holder, CommonAddressVo item, int position) {
                bindItem(holder, item, position);
            }

            protected void bindItem(ViewHolder holder, CommonAddressVo item, int position) {
                holder.setText(R.id.title_tv, item.title);

                View divider = holder.getView(R.id.divider);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
                // The last row's divider runs edge to edge, and every other divider is indented by
                // dp_15. Margins are set on every bind because rows are recycled.
                if (position == displayedItems.size() - 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    int margin = (int) activity.getResources().getDimension(R.dimen.dp_15);
                    params.setMargins(margin, 0, 0, 0);
                }
                // Highlight the item selected at the current level
                if (currentLevel == 1) {
                    int color = selectedProvince != null && selectedProvince.id == item.id ? R.color.main : R.color.text_primary;
                    holder.setTextColor(R.id.title_tv, ContextCompat.getColor(activity, color));
                }
                if (currentLevel == 2) {
                    int color = selectedCity != null && selectedCity.id == item.id ? R.color.main : R.color.text_primary;
                    holder.setTextColor(R.id.title_tv, ContextCompat.getColor(activity, color));
                }
                if (currentLevel == 3) {
                    int color = selectedArea != null && selectedArea.id == item.id ? R.color.main : R.color.text_primary;
                    holder.setTextColor(R.id.title_tv, ContextCompat.getColor(activity, color));
                }
                ClickUtil.setOnClickListener(holder.getItemView(), v -> onItemClick(item, v));
            }

            private void onItemClick(CommonAddressVo item, View v) {
                // Tapping the row that is already picked moves to the next level using the cached
                // list, with no request. Tapping a different row clears every level below it,
                // hides the lower tabs and fetches that row's children.
                switch (currentLevel) {
                    case 1:
                        provinceTv.setText(item.title);
                        // For example, with province id 5 picked and its cities cached, tapping id
                        // 5 again shows those cities at level 2. Tapping id 7 instead empties
                        // cities and areas and requests the children of 7.
                        if (selectedProvince != null && selectedProvince.id == item.id) {
                            currentLevel = 2;
                            resetTabColors();
                            cityTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
                            displayedItems.clear();
                            displayedItems.addAll(cities);
                            adapter.notifyDataSetChanged();
                        } else {
                            selectedCity = null;
                            selectedArea = null;
                            cities.clear();
                            areas.clear();
                            cityTv.setText("请选择");
                            areaTv.setText("请选择");
                            cityTv.setVisibility(View.GONE);
                            areaTv.setVisibility(View.GONE);
                            selectedProvince = item;
                            // selectedProvince must be set before loadRegionList, which reads its
                            // id as the pid while currentLevel is still 1.
                            loadRegionList();
                        }
                        break;
                    case 2:
                        cityTv.setText(item.title);
                        if (selectedCity != null && selectedCity.id == item.id) {
                            currentLevel = 3;
                            resetTabColors();
                            areaTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
                            displayedItems.clear();
                            displayedItems.addAll(areas);
                            adapter.notifyDataSetChanged();
                        } else {
                            selectedArea = null;
                            areas.clear();
                            areaTv.setText("请选择");
                            areaTv.setVisibility(View.GONE);
                            selectedCity = item;
                            loadRegionList();
                        }
                        break;
                    case 3:
                        // The area is the last level, so a pick here reports all three values to
                        // the listener and closes the popup.
                        selectedArea = item;
                        areaTv.setText(selectedArea.title);
                        if (listener != null) {
                            listener.selectAddress(selectedProvince, selectedCity, selectedArea);
                        }
                        popupWindow.dismiss();
                        resetSelection();
                        break;
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the picks and the cached city and area lists, restores the placeholder labels, hides
     * the city and area tabs and highlights the province tab. Provinces are kept so the popup can
     * be reopened.
     */
    private void resetSelection() {
        cities.clear();
        areas.clear();
        selectedProvince = null;
        selectedCity = null;
        selectedArea = null;
        provinceTv.setText("请选择");
        cityTv.setText("请选择");
        areaTv.setText("请选择");
        cityTv.setVisibility(View.GONE);
        areaTv.setVisibility(View.GONE);
        resetTabColors();
        provinceTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
    }

    private void bindClickListeners() {
        provinceTv.setOnClickListener(v -> onProvinceTabClick(v));
        cityTv.setOnClickListener(v -> onCityTabClick(v));
        areaTv.setOnClickListener(v -> onAreaTabClick(v));
        cancelTv.setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Tab clicks only swap which cached list is shown. They change no pick and make no request, so
     * an earlier level can be revisited with its pick still highlighted.
     */
    private void onProvinceTabClick(View v) {
        currentLevel = 1;
        resetTabColors();
        provinceTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
        recyclerView.scrollToPosition(0);
        displayedItems.clear();
        displayedItems.addAll(provinces);
        adapter.notifyDataSetChanged();
    }

    private void onCityTabClick(View v) {
        currentLevel = 2;
        resetTabColors();
        cityTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
        recyclerView.scrollToPosition(0);
        displayedItems.clear();
        displayedItems.addAll(cities);
        adapter.notifyDataSetChanged();
    }

    private void onAreaTabClick(View v) {
        currentLevel = 3;
        resetTabColors();
        areaTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
        recyclerView.scrollToPosition(0);
        displayedItems.clear();
        displayedItems.addAll(areas);
        adapter.notifyDataSetChanged();
    }

    private void onCancelClick(View v) {
        popupWindow.dismiss();
        resetSelection();
    }

    private void resetTabColors() {
        provinceTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        cityTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        areaTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
    }

    /**
     * The pid is the picked province's id at level 1 and the picked city's id at level 2; only the
     * level 1 and level 2 taps call this. The loading dialog shown here is closed by onFinish,
     * whether the request succeeds or fails.
     */
    private void loadRegionList() {
        activity.showLoadingDialog();
        if (request == null) {
            request = new HttpRequest();
        }
        request.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/shippingAddress/getRegionLevelList")
                .addParam("pid", currentLevel == 1 ? selectedProvince.id : selectedCity.id)
                .onSuccess((url, data, msg) -> onRegionListLoaded(url, data, msg))
                .onFail((code, msg) -> showMessage(code, msg))
                .onFinish(() -> hideLoading())
                .execute(activity);
    }

    private void onRegionListLoaded(String url, String data, String msg) {
        List<CommonAddressVo> list = JSON.parseArray(data, CommonAddressVo.class);
        // A non-empty reply moves to the next level: a province's children fill cities and open
        // the city tab, and a city's children fill areas and open the area tab. A null or empty
        // reply leaves the level unchanged and shows a toast.
        if (list != null && list.size() > 0) {
            if (currentLevel == 1) {
                switchToLevel(2, provinceTv, cityTv, cities, list);
            } else if (currentLevel == 2) {
                switchToLevel(3, cityTv, areaTv, areas, list);
            }
        } else {
            ToastUtil.show("请求失败");
        }
    }

    private static void showMessage(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void hideLoading() {
        activity.dismissLoadingDialog();
    }

    /**
     * Moves the highlight from currentTv to nextTv, reveals nextTv, refills the cache for that
     * level and shows that list from the top.
     */
    private void switchToLevel(int nextLevel, TextView currentTv, TextView nextTv,
                               List<CommonAddressVo> levelList, List<CommonAddressVo> newList) {
        currentLevel = nextLevel;
        nextTv.setVisibility(View.VISIBLE);
        currentTv.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        nextTv.setTextColor(ContextCompat.getColor(activity, R.color.main));
        levelList.clear();
        levelList.addAll(newList);
        recyclerView.scrollToPosition(0);
        displayedItems.clear();
        displayedItems.addAll(levelList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Always opens at the province level with the full province list; with no provinces it only
     * shows a toast. The mask is added first because showAtLocation takes its window token from
     * the anchor view.
     */
    public void show() {
        if (provinces.size() == 0) {
            ToastUtil.show("province data is null");
            return;
        }
        displayedItems.clear();
        displayedItems.addAll(provinces);
        currentLevel = 1;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(0);
        decorView.addView(maskView);
        popupWindow.showAtLocation(maskView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public boolean hasProvinces() {
        return provinces.size() > 0;
    }

    /**
     * Stores the caller's list itself and returns this, so it can be chained with setListener
     * before show.
     */
    public RegionPickerPopup setProvinces(List<CommonAddressVo> provinces) {
        this.provinces = provinces;
        return this;
    }

    public RegionPickerPopup setListener(OnAddressSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAddressSelectedListener {
        void selectAddress(CommonAddressVo province, CommonAddressVo city, CommonAddressVo area);
    }
}
