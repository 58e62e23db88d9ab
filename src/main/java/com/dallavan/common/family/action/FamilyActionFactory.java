/*
 * Returns the family action for a code, building a fresh instance of each action on every get
 * call.
 */
package com.dallavan.common.family.action;

import java.util.HashMap;
import java.util.Map;

public class FamilyActionFactory {
    private Map<String, FamilyAction> actions = new HashMap<>();
    public static FamilyActionFactory create(){
        return new FamilyActionFactory();
    }

    /**
     * The known codes are selectGuarder and inhospitalScan. Any other code returns null.
     */
    public FamilyAction get(String actionCode){
        actions.clear();
        actions.put("selectGuarder",new GuarderAction());
        actions.put("inhospitalScan",new InhospitalScanAction());
        return actions.get(actionCode);
    }
}
