/*
 * Shows family members as expandable groups with their hospital cards as child rows, and turns a
 * tap on a member or a card into a "ChangeFamilyEvent" posted on the default EventBus with that
 * member as payload. The base adapter asks for layouts through createHeaderView, createChildView
 * and createHolder, then binds through bindGroupViewHolder and bindChildViewHolder, which cast to
 * FamilyViewHolder, FamilyVo and HisCardVo and forward to the bind methods below. The two setters
 * change binding and tap handling from the next bind on. A member with no bound card is either
 * posted as is or handed to ArchiveChecker after a dialog.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.DialogViews;
import com.dallavan.common.AppConfig;
import com.dallavan.common.expandable_adapter.BaseRecyclerViewAdapter;
import com.dallavan.common.expandable_adapter.BaseViewHolder;
import com.dallavan.common.expandable_adapter.ExpandableGroup;
import com.dallavan.common.expandable_adapter.ExpandableGroupWrapper;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.common.model.HisCardVo;
import com.dallavan.common.util.ClickUtil;
import com.dallavan.family.R;
import com.dallavan.family.archive.ArchiveChecker;
import com.dallavan.family.archive.FamilyCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.UUID;

public class FamilyAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    /**
     * An ArchiveChecker built from the context; only the dialog's positive button uses it, to pass
     * on a member that has no bound card.
     */
    private FamilyCallback unbindPresenter;
    /**
     * Takes effect only together with the system config "OA_IsCertification" being "1"; then a
     * member without a card is posted instead of getting the dialog.
     */
    private boolean certificationEnabled;
    /**
     * When true, a tap must settle on exactly one card before the member is posted; when false,
     * the member is posted with its first card, if any.
     */
    private boolean hisCardMode;
    /**
     * The same list given to the base adapter, so the group index handed to the bind methods is an
     * index into it.
     */
    private List<ExpandableGroupWrapper<FamilyVo, HisCardVo>> familyGroups;

    @Override
    public BaseViewHolder createHolder(Context context, View itemView, int viewType) {
        return createViewHolder(context, itemView, viewType);
    }

    @Override
    public void bindChildViewHolder(BaseViewHolder holder, int group, int position, int groupPosition, Object childVo) {
        bindCardItem((FamilyViewHolder) holder, group, position, groupPosition, (HisCardVo) childVo);
    }


    @Override
    public void bindGroupViewHolder(BaseViewHolder holder, int group, int groupPosition, Object groupVo) {
        bindFamilyGroup((FamilyViewHolder) holder, group, groupPosition, (FamilyVo) groupVo);
    }

    /**
     * The context must be a BaseLoadingActivity, or the cast for ArchiveChecker fails. The group
     * list is kept as familyGroups so that binding can look up a group's card list by its index.
     */
    public FamilyAdapter(Context context, List groups) {
        super(context, groups);
        this.context = context;
        this.unbindPresenter = new ArchiveChecker((BaseLoadingActivity) this.context);
        familyGroups = groups;
    }

    public void setCertificationEnabled(boolean certificationEnabled) {
        this.certificationEnabled = certificationEnabled;
    }

    public void setHisCardMode(boolean hisCardMode) {
        this.hisCardMode = hisCardMode;
    }

    @Override
    public View createHeaderView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.family_item_family_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.family_item_family_child, parent, false);
    }


    public FamilyViewHolder createViewHolder(Context context, View itemView, int viewType) {
        return new FamilyViewHolder(context, itemView, viewType);
    }


    public void bindFamilyGroup(FamilyViewHolder holder, int group, int groupPosition, FamilyVo groupVo) {
        holder.nameText.setText(groupVo.getName());
        if (hisCardMode) {
            // In card mode the bottom layout shows only when the member has no cards, whether the
            // list is null or empty.
            holder.bottomLayout.setVisibility(groupVo.getHisBusCardList() != null && groupVo.getHisBusCardList().size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            // Hides the divider under the last group only, e.g. with 3 groups the group at index
            // 2; card mode leaves the divider as it is.
            holder.groupDivider.setVisibility(group == familyGroups.size() - 1 ? View.GONE : View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
        }
        // Status text and its background both follow hasBindCard: bound uses the main colour,
        // unbound orange.
        holder.statusText.setText(
                groupVo.hasBindCard() ? context.getString(R.string.family_bind_card) : context.getString(R.string.family_unbind_card)
        );
        holder.cardNumText.setText(groupVo.getIdcardHideStr());
        holder.statusText.getDelegate()
                .setBackgroundColor(ContextCompat.getColor(context, groupVo.hasBindCard() ? R.color.main : R.color.orange));
        holder.tagIcon.setVisibility(View.GONE);

        // A random signature key makes the avatar reload on every bind
        Glide.with(context).load("")
                .apply(new RequestOptions()
                        .signature(new ObjectKey(UUID.randomUUID().toString()))
                        .circleCrop()
                        .placeholder(groupVo.getHeaderIcon())
                        .error(groupVo.getHeaderIcon())
                )
                .into(holder.headerIcon);
        holder.familyGroupLayout.setOnClickListener(v -> onFamilyClick(groupVo, v));
    }

    /**
     * Decides what a group tap does: a member with no card is posted or gets the bind dialog; a
     * member with cards is posted directly in plain mode, or through selectCard when card mode
     * finds a single card.
     */
    private void onFamilyClick(FamilyVo groupVo, View v) {
        if (!groupVo.hasBindCard()) {
            if (certificationEnabled && "1".equals(AppConfig.sysConfigMap.get("OA_IsCertification").parameterValue)) {
                EventBus.getDefault().post(new Event<>("ChangeFamilyEvent", groupVo));
            } else {
                showUnbindDialog(groupVo);
            }
            return;
        }
        // Reached only for a member with a bound card; the list is used without a null check from
        // here on.
        List<HisCardVo> hisCardList = groupVo.getHisBusCardList();
        if (!hisCardMode) {
            // Copies the lower-case patientcode into patientCode so subscribers read the same
            // field that selectCard fills.
            groupVo.patientCode = groupVo.patientcode;
            if (hisCardList.size() > 0) {
                groupVo.patientMedicalCardType = hisCardList.get(0).patientMedicalCardType;
                groupVo.patientMedicalCardNumber = hisCardList.get(0).patientMedicalCardNumber;
            }
            EventBus.getDefault().post(new Event<>("ChangeFamilyEvent", groupVo));
        } else if (hisCardList.size() == 1) {
            selectCard(groupVo, hisCardList.get(0));
        } else {
            ToastUtil.show("请选择就诊卡");
        }
    }

    private void showUnbindDialog(FamilyVo groupVo) {
        new DialogViews.AlertDialogBuilder(context)
                .setMessage("您还未绑卡，请先绑定医院卡号")
                .setButtonColor(ContextCompat.getColor(context, R.color.main))
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("去绑卡", (dialog, which) -> unbindCard(groupVo, dialog, which))
                .create().show();
    }

    /**
     * Dismisses the dialog before passing the member on to the ArchiveChecker.
     */
    private void unbindCard(FamilyVo groupVo, DialogInterface dialog, int which) {
        dialog.dismiss();
        unbindPresenter.onFamilyAdded(groupVo);
    }

    public void bindCardItem(FamilyViewHolder holder, int group, int position, int groupPosition, HisCardVo childVo) {
        holder.cardInfoText.setText(childVo.getCardInfo());
        ExpandableGroup family = familyGroups.get(group).getGroup();
        // A card is last when its position equals the size of its member's card list minus one,
        // e.g. position 2 of 3; it then shows lastDivider instead of the normal divider.
        if (position == ((FamilyVo) family.getGroup()).getHisBusCardList().size() - 1) {
            holder.lastDivider.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.lastDivider.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        ClickUtil.setOnClickListener(
                holder.familyChildLayout,
                v -> onCardClick(family, childVo, v)
        );

    }

    private void onCardClick(ExpandableGroup family, HisCardVo childVo, View v) {
        selectCard((FamilyVo) family.getGroup(), childVo);
    }

    /**
     * Writes the chosen card's code, type and number into the member object itself before posting
     * it, so the member keeps the last choice across later binds.
     */
    private void selectCard(FamilyVo groupVo, HisCardVo childVo) {
        groupVo.patientCode = childVo.patientCode;
        groupVo.patientMedicalCardType = childVo.patientMedicalCardType;
        groupVo.patientMedicalCardNumber = childVo.patientMedicalCardNumber;
        EventBus.getDefault().post(new Event<>("ChangeFamilyEvent", groupVo));
    }


}
