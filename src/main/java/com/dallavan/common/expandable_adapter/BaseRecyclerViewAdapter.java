/*
 * Flattens a list of groups, each a header with optional children, into one RecyclerView row list
 * in which a group's children follow its header only while the group is expanded. The constructor
 * and refresh build the flat list from the wrappers. getItemViewType, createItemViewHolder and
 * bindViewHolder then route each row to the subclass's header or child factory and binder.
 * expandGroup and collapseGroup edit the flat list in place and flip the group's flag, so the rows
 * and the expanded flags must stay in step. childItems holds each group's children at the group's
 * index for position lookups.
 */
package com.dallavan.common.expandable_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<G, C, VH extends BaseViewHolder>
        extends RecyclerView.Adapter {

    public static final String TAG = "BaseRecyclerViewAdapter";

    /**
     * Flat rows in display order: ExpandableGroup objects for headers and raw C objects for
     * children.
     */
    private List items = new ArrayList<>();
    private List<ExpandableGroupWrapper<G, C>> groups;
    /**
     * Each group's child list, kept at the same index as in groups and filled by rebuildItems. It
     * turns a row back into a group index and a child index.
     */
    private List<List<C>> childItems;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public abstract View createHeaderView(ViewGroup parent);

    public abstract View createChildView(ViewGroup parent);

    public abstract VH createHolder(Context context, View itemView, int viewType);

    public abstract void bindGroupViewHolder(VH holder, int groupPosition, int position, G group);

    public abstract void bindChildViewHolder(VH holder, int groupPosition, int childPosition, int position, C child);

    /**
     * Builds the rows at once, so groups must be non-null when the adapter is created.
     */
    public BaseRecyclerViewAdapter(Context context, List<ExpandableGroupWrapper<G, C>> groups) {
        this.context = context;
        this.groups = groups;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1: group header, 2: child item
        if (items.get(position) instanceof ExpandableGroup)
            return 1;
        return 2;
    }

    @NonNull
    public VH createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        // Type 1 gets a header view and type 2 a child view. Any other type leaves itemView null
        // and still passes it to createHolder.
        switch (viewType) {
            case 1:
                itemView = createHeaderView(parent);
                break;
            case 2:
                itemView = createChildView(parent);
                break;
        }
        return createHolder(context, itemView, viewType);
    }

    /**
     * Finds the row's group index and child index by searching the cached lists. A header row goes
     * to bindGroupViewHolder with the unwrapped group value, and any other row goes to
     * bindChildViewHolder cast to C.
     */
    public void bindViewHolder(@NonNull VH holder, int position) {
        Object obj = items.get(position);
        int groupIndex = findGroupIndex(position);
        int childIndex = findChildIndex(groupIndex, position);
        if (obj != null && obj instanceof ExpandableGroup)
            bindGroupViewHolder(holder, groupIndex, position, (G) ((ExpandableGroup) obj).getGroup());
        else
            bindChildViewHolder(holder, groupIndex, childIndex, position, (C) obj);
    }

    /**
     * Clears both caches and refills them from groups. Example: A expanded with two children and B
     * collapsed with three gives the rows [A, a1, a2, B]. Scanning stops at the first wrapper
     * holding a null group, so the groups after it are left out.
     */
    private void rebuildItems() {
        if (items != null)
            items.clear();
        if (childItems == null)
            childItems = new ArrayList<>();
        childItems.clear();
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroup() == null)
                break;
            ExpandableGroup<G, C> group = groups.get(i).getGroup();
            // Inserting at i keeps childItems index-aligned with groups.
            childItems.add(i, group.getChildren());
            items.add(group);
            if (group.hasChildren() && group.isExpanded())
                items.addAll(group.getChildren());
        }
    }

    /**
     * Does nothing for a row that is not a header or for a header that is already expanded. A
     * header without children is neither flipped nor given rows.
     */
    public void expandGroup(int position) {
        Object obj = items.get(position);
        if (obj == null) return;
        if (!(obj instanceof ExpandableGroup)) return;
        ExpandableGroup group = (ExpandableGroup) obj;
        if (group.isExpanded())
            return;
        // In single-expand mode every other expanded group is collapsed first. This can remove
        // rows ahead of the target and shift its position.
        if (!isMultipleExpandable()) {
            for (int i = 0; i < items.size(); i++) {
                if (i != position) {
                    int idx = collapseGroup(i);
                    if (idx != -1)
                        position = idx;
                }
            }
        }
        if (group.hasChildren()) {
            List<C> list = group.getChildren();
            group.toggleExpanded();
            if (isMultipleExpandable()) {
                // Example: with rows [A, a1, a2, B], expanding B at 3 inserts its three children
                // at 4 to 6. Rows from there to the end are marked changed so their holders
                // recompute their indexes.
                items.addAll(position + 1, list);
                notifyItemRangeInserted(position + 1, list.size());
                notifyItemRangeChanged(position + 1, items.size() - (position + 1));
            } else {
                // The header's index is looked up again because collapsing earlier groups may have
                // moved it.
                int idx = items.indexOf(obj);
                items.addAll(idx + 1, list);
                notifyItemRangeInserted(idx + 1, list.size());
                notifyItemRangeChanged(idx + 1, items.size() - (idx + 1));
            }
        }
    }

    /**
     * Returns position after collapsing, or -1 when the row is not a header, is already collapsed
     * or has no children. The child list must be the same size as when it was expanded, because
     * exactly that many rows after the header are removed.
     */
    public int collapseGroup(int position) {
        Object obj = items.get(position);
        if (obj == null) return -1;
        if (!(obj instanceof ExpandableGroup)) return -1;
        ExpandableGroup group = (ExpandableGroup) obj;
        if (!group.isExpanded()) return -1;
        int limit = items.size();
        if (group.hasChildren()) {
            List<C> list = group.getChildren();
            group.toggleExpanded();
            // Removes the children by position, the same rows that were inserted right after the
            // group on expand.
            items.subList(position + 1, position + 1 + list.size()).clear();
            notifyItemRangeRemoved(position + 1, list.size());
            notifyItemRangeChanged(position + 1, limit - (position + 1));
            return position;
        }
        return -1;
    }

    /**
     * For a header row, matches groups by equals. For a child row, returns the first group whose
     * child list contains it, so an equal child in two groups maps to the earlier group. Returns
     * -1 when nothing matches.
     */
    private int findGroupIndex(int position) {
        Object obj = items.get(position);
        if (obj instanceof ExpandableGroup) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroup().equals(obj))
                    return i;
            }
        }
        for (int i = 0; i < childItems.size(); i++) {
            if (childItems.get(i) != null && childItems.get(i).contains(obj))
                return i;
        }
        return -1;
    }

    /**
     * Returns the row's index inside its group's child list. A failed lookup, such as groupIndex
     * -1, yields 0.
     */
    private int findChildIndex(int groupIndex, int position) {
        Object obj = items.get(position);
        try {
            return this.childItems.get(groupIndex).indexOf(obj);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A subclass that returns false makes expandGroup collapse every other group first.
     */
    public boolean isMultipleExpandable() {
        return true;
    }

    /**
     * Rebuilds the rows from groups using each group's current expanded flag.
     */
    public void refresh() {
        notifyDataSetChanged();
        rebuildItems();
    }

}
