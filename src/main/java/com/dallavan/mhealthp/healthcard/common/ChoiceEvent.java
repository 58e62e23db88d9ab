/*
 * Carries a picked ChoiceItem on the event bus, together with the action string that asked for the
 * pick.
 */
package com.dallavan.mhealthp.healthcard.common;

import com.dallavan.mhealthp.healthcard.model.ChoiceItem;

public class ChoiceEvent {
    public String action;
    public ChoiceItem choice;

    public ChoiceEvent(String action, ChoiceItem choice) {
        this.action = action;
        this.choice = choice;
    }
}
