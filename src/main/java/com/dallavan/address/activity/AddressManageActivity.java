/*
 * List screen for saved addresses, built on BaseRvActivity. loadData fetches the list and hands it
 * to onDataLoaded, and createAdapter binds each AddressVo row with edit, delete and select
 * actions. Adding and editing route to AddressEditActivity with isFromHLY passed on; that screen's
 * success events return through onEventBus, which reloads the list. Deleting asks for
 * confirmation, sends the row's id and, on success, removes the item locally. Unless the screen
 * was opened with isFromMy, tapping a row posts the address as a ChangeAddressEvent and closes the
 * screen.
 */
package com.dallavan.address.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.address.R;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.MultiItemTypeAdapter;
import com.dallavan.baselib.adapter.ViewHolder;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.activity.base.BaseRvActivity;
import com.dallavan.common.model.AddressVo;
import com.dallavan.common.network.HttpRequest;
import com.dallavan.common.response.ObjectResponseParser;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.http.HttpClient;
import com.dallavan.http.exception.HttpException;
import com.dallavan.http.observer.ApiObserver;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 地址管理（新增/删除/编辑）
 */
@Route(path = "/address/AddressManageActivity")
public class AddressManageActivity extends BaseRvActivity<AddressVo> {
    /**
     * When true, tapping a row does nothing; when false, the screen acts as an address picker for
     * its caller.
     */
    @Autowired(name = "isFromMy")
    boolean isFromMy;
    /**
     * Switches the wording to the service-address variants and is forwarded to AddressEditActivity
     * on add and edit.
     */
    @Autowired(name = "isFromHLY")
    boolean isFromHLY;
    private TextView addAddressText;

    // 删除请求网络
    private HttpRequest deleteRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.address_activity_manage;
    }

    @Override
    protected void initViews() {
        initToolbar(isFromHLY ? "服务地址" : "收货地址");

        addAddressText = findViewById(R.id.add_address_tv);
        addAddressText.setText(isFromHLY ? "新增服务地址" : "新增收货地址");
        addAddressText.setOnClickListener(this::onAddClick);
    }

    private void onAddClick(View view) {
        // Sends isModify false and no addressVo, so the edit screen opens empty.
        ARouter.getInstance()
                .build("/address/AddressEditActivity")
                .withBoolean("isModify", false)
                .withBoolean("isFromHLY", isFromHLY)
                .navigation();
    }

    @Override
    protected MultiItemTypeAdapter<AddressVo> createAdapter(List<AddressVo> data) {
        // The adapter is raw, so convert receives an Object and casts it to AddressVo before
        // binding.
        return new CommonAdapter(mContext, R.layout.address_item_select, data) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (AddressVo) item, position);
            }

            protected void bindItem(ViewHolder holder, final AddressVo vo, int position) {
                holder.setText(R.id.name_tv, vo.consigneeName);
                holder.setText(R.id.mobile_tv, vo.consigneePhone);
                holder.setText(R.id.address_tv, vo.getAddress());
                holder.setVisible(R.id.default_address_rtv, vo.isDefaultAddress());

                // Listeners are set again on every bind, so a recycled row always acts on the
                // address it currently shows.
                ClickUtil.setOnClickListener(holder.getView(R.id.address_edt_iv), view -> onEditClick(vo, view));
                ClickUtil.setOnClickListener(holder.getView(R.id.address_delete_iv), view -> onDeleteClick(holder, view));
                ClickUtil.setOnClickListener(holder.getItemView(), view -> onItemClick(vo, view));
            }

            private void onEditClick(AddressVo vo, View view) {
                openEditAddress(vo);
            }

            private void onDeleteClick(ViewHolder holder, View view) {
                // The position is read at click time, not captured at bind time, so it matches the
                // row's place after earlier removals.
                int index = holder.getLayoutPosition();
                confirmDelete(index);
            }

            private void onItemClick(AddressVo vo, View view) {
                if (!isFromMy) {
                    // The chosen address travels as the event payload under the tag
                    // ChangeAddressEvent.
                    EventBus.getDefault().post(new Event<>("ChangeAddressEvent", vo));
                    finish();
                }
            }
        };
    }

    @Override
    protected void loadData() {
        // The list request is tied to this activity's lifecycle through compose.
        HttpClient.getInstance().url("auth/shippingAddress/list")
                .request(new ObjectResponseParser<List<AddressVo>>() {
                })
                .compose(ClickUtil.bindLifecycle(this, this))
                .subscribe(new ApiObserver() {
                    @Override
                    protected void onSuccess(Object object) {
                        // The parsed object is cast to the address list and passed to the base
                        // class through onDataLoaded.
                        onListLoaded((List<AddressVo>) object);
                    }

                    protected void onListLoaded(List<AddressVo> data) {
                        onDataLoaded(data);
                    }

                    @Override
                    public void onError(HttpException e) {
                        // Only the exception's message reaches onLoadError.
                        onLoadError(e.getMessage());
                    }
                });
    }

    /**
     * 打开修改地址界面
     */
    private void openEditAddress(AddressVo vo) {
        // The Parcelable key and flag names match the routed fields that AddressEditActivity
        // reads.
        ARouter.getInstance()
                .build("/address/AddressEditActivity")
                .withParcelable("addressVo", vo)
                .withBoolean("isModify", true)
                .withBoolean("isFromHLY", isFromHLY)
                .navigation();
    }

    /**
     * 删除前确认对话框
     */
    private void confirmDelete(int index) {
        // The dialog can be dismissed by tapping outside it. Only the positive button passes the
        // captured index on to deleteAddress.
        new DialogViews.AlertDialogBuilder(mContext)
                .setMessage("您确定要删除吗？")
                .setCancelable(true)
                .setButtonColor(ContextCompat.getColor(mContext, R.color.main))
                .setPositiveButton("确定", (dialog, which) -> onDeleteConfirmed(index, dialog, which))
                .setNegativeButton("取消", AddressManageActivity::onDeleteCancelled)
                .create()
                .show();
    }

    private void onDeleteConfirmed(int index, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteAddress(index);
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 删除地址
     *
     * @param index 列表索引
     */
    private void deleteAddress(int index) {
        // Cancelling the loading dialog cancels deleteRequest.
        showLoadingDialog("删除中...", this::cancelDeleteRequest);

        if (deleteRequest == null) {
            deleteRequest = new HttpRequest();
        }
        // The id is read from items at send time, using the index taken when the delete icon was
        // tapped.
        deleteRequest.setType(HttpRequest.RequestType.JSON)
                .setUrl("auth/shippingAddress/delete")
                .addParam("id", items.get(index).id)
                .onSuccess((code, data, message) -> onDeleteSuccess(index, code, data, message))
                .onFail(this::onDeleteError)
                .execute(this);
    }

    private void cancelDeleteRequest() {
        deleteRequest.cancel();
    }

    /**
     * The same index is removed locally. An emptied list switches to the empty state instead of
     * animating the removal.
     */
    private void onDeleteSuccess(int index, String code, String data, String message) {
        dismissLoadingDialog();
        ToastUtil.show("删除成功");
        items.remove(index);
        if (items.size() <= 0) {
            showEmpty();
        } else {
            adapter.notifyItemRemoved(index);
        }
    }

    private void onDeleteError(int code, String message) {
        // 删除失败，显示错误提示
        dismissLoadingDialog();
        // A failed delete leaves the list unchanged and shows the server message.
        ToastUtil.showLong(message);
    }

    @Override
    public void onEventBus(Event event) {
        // 添加或修改了地址
        if (TextUtils.equals(event.tag, "AddAddressSuccessEvent"))
            loadData();
        // Either success tag from AddressEditActivity triggers a full reload; other tags are
        // ignored.
        if (TextUtils.equals(event.tag, "ModifyAddressSuccessEvent"))
            loadData();
    }
}
