/*
 * Builds the fixed, ordered list of home entries once at class load: prepay first, then discharge
 * settlement.
 */
package com.dallavan.hlwyy.pub.helper.entry;

import com.dallavan.hlwyy.pub.helper.entry.impl.DischargeSettlementEntry;
import com.dallavan.hlwyy.pub.helper.entry.impl.PrepayEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页面各个功能的注册表
 */
public class EntryRegistry {
    private static List<HomeEntry> entries;

    static {
        entries = new ArrayList<>();
        entries.add(new PrepayEntry());
        entries.add(new DischargeSettlementEntry());
    }

    public static List<HomeEntry> getEntries() {
        return entries;
    }

    /**
     * The index follows that list order; each entry's open runs its own access check.
     */
    public static void open(int index) {
        entries.get(index).open();
    }
}
