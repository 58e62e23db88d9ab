/*
 * Base for actions run on a chosen family member. execute fetches the current loading activity
 * through the ARouter app service, then hands the member to the subclass's onExecute.
 */
package com.dallavan.common.family.action;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.CacheManager;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.model.FamilyVo;

public abstract class FamilyAction {
    protected BaseLoadingActivity activity;

    /**
     * Call this rather than onExecute, since subclasses use activity and it is set only here.
     */
    public void execute(FamilyVo familyVo) {
        activity = ARouter.getInstance().navigation(IAppService.class).getLoadingActivity();
        onExecute(familyVo);
    }

    protected abstract void onExecute(FamilyVo familyVo);

    /**
     * Caches the member under SelectedFamilyVo only when hasBindCard is true. Otherwise nothing is
     * stored.
     */
    protected void saveSelectedFamily(FamilyVo vo) {
        if (vo.hasBindCard()){
            CacheManager.getInstance().put("SelectedFamilyVo",vo);
        }
    }
}
