/*
 * Wraps a group value and its children in a new ExpandableGroup.
 */
package com.dallavan.common.expandable_adapter;

import java.util.List;

public class ExpandableGroupWrapper<G, C> {

    private ExpandableGroup<G, C> group;

    /**
     * Without an explicit flag, the group starts collapsed.
     */
    public ExpandableGroupWrapper(G group, List<C> children) {
        this.group = new ExpandableGroup<G, C>(group, children, false);

    }

    public ExpandableGroupWrapper(G group, List<C> children, boolean expanded) {
        this.group = new ExpandableGroup<G, C>(group, children, expanded);
    }

    public ExpandableGroup<G, C> getGroup() {
        return group;
    }

}
