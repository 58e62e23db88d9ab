/*
 * Backs a ListView with a list of ChoiceItem entries, showing each entry's name next to an icon
 * chosen by its isChoice flag. The constructor stores the caller's list itself, not a copy, so
 * flags the caller sets on those items show once the list redraws. Each row's child views are
 * looked up once and cached in a holder kept as the row's tag.
 */
package com.dallavan.mhealthp.healthcard.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.mhealthp.healthcard.R;
import com.dallavan.mhealthp.healthcard.model.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<ChoiceItem> items;

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so an out-of-range position throws as List.get does.
        return getItemAt(position);
    }

    public ChoiceAdapter(Activity activity, ArrayList<ChoiceItem> items) {
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获得LayoutInflater对象
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ChoiceItem getItemAt(int position)
    {
        return items.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder2 holder;
        if (view == null) {
            holder = new ViewHolder2();
            view = inflater.inflate(R.layout.hcard_dic_item, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.checkIcon = (ImageView) view.findViewById(R.id.ib_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder2) view.getTag();
        }
        ChoiceItem item = items.get(position);
        holder.nameText.setText(item.itemName);
        holder.checkIcon.setImageResource(item.isChoice ? R.drawable.btn_checked_n : R.drawable.btn_checked_p);

        return view;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever the list order changes.
        return position;
    }

    /**
     * Caches one row's text and icon views; getView stores it on the row with setTag.
     */
    public static class ViewHolder2 {
        public TextView nameText;
        public ImageView checkIcon;
    }
}
