/*
 * Base for screens that act on a currently selected family member. The selection is read from
 * CacheManager under "SelectedFamilyVo" when the screen is created. It is replaced when a
 * "ChangeFamilyEvent" arrives on the event bus, after which the subclass is told through
 * onFamilyChanged. The picker screen is opened by its route path.
 */
package com.dallavan.common.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.activity.base.BaseActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.baselib.event.Event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseChangeFamilyActivity extends BaseActivity {
    protected FamilyVo selectedFamily;

    protected abstract void onFamilyChanged(FamilyVo vo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when nothing has been selected yet or after clearSession wiped the key.
        selectedFamily = getSelectedFamily();
    }

    public void openFamilyPicker() {
        openFamilyPickerForCard(false);
    }

    public void openFamilyPickerForCard(boolean isNeedToSelectCard) {
        // The picker receives isNeedToSelectCard as a boolean extra. openFamilyPicker always
        // passes false.
        ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isNeedToSelectCard", isNeedToSelectCard).navigation();
    }

    public FamilyVo getSelectedFamily() {
        return CacheManager.getInstance().get("SelectedFamilyVo", FamilyVo.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFamilyEvent(Event event) {
        if ("ChangeFamilyEvent".equals(event.tag)) {
            // The event payload replaces the field directly; the cache is not re-read.
            selectedFamily = (FamilyVo) event.data;
            onFamilyChanged(selectedFamily);
        }
    }
}
