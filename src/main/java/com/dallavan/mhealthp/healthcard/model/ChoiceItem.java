/*
 * A pick-list entry that counts as the same item whenever its index matches.
 */
package com.dallavan.mhealthp.healthcard.model;

import java.io.Serializable;

/**
 * One entry of a pick list: its code (index), its label and whether it is the chosen one.
 */
public class ChoiceItem implements Serializable {
    public String index;
    public String itemName;
    public boolean isChoice;

    public ChoiceItem(String index, String itemName) {
        this.index = index;
        this.itemName = itemName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChoiceItem)) return false;
        ChoiceItem other = (ChoiceItem) o;
        // itemName and isChoice are ignored, so items "1"/"A" and "1"/"B" are equal and collapse
        // to one in a set; hashCode follows index to stay consistent.
        return index == null ? other.index == null : index.equals(other.index);
    }

    @Override
    public int hashCode() {
        return index == null ? 0 : index.hashCode();
    }
}
