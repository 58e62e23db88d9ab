/*
 * Pairs a group value with its child list and an expanded flag. The adapter flips the flag when it
 * inserts or removes the children's rows.
 */
package com.dallavan.common.expandable_adapter;

import java.util.List;

public class ExpandableGroup<G, C> extends ExpandableItem {

    private boolean expanded = true;

    private G group;
    private List<C> children;

    public ExpandableGroup(G group, List<C> children, boolean expanded) {
        this.group = group;
        this.children = children;
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }

    /**
     * False for a null or empty child list. Such a group is never expanded or collapsed by the
     * adapter.
     */
    public boolean hasChildren() {
        return getChildren() != null && !getChildren().isEmpty();
    }

    public List<C> getChildren() {
        return children;
    }

    public G getGroup() {
        return group;
    }

}
