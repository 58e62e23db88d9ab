/*
 * Keeps its pages in the child fragment manager under msg_container and shows the one at
 * currentPage while hiding the rest. onActivityCreated fills the page list and then shows the
 * page. setCurrentPage can arrive before or after that.
 */
package com.dallavan.hlwyy.pub.fragment.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dallavan.common.fragment.BaseFragment;
import com.dallavan.hlwyy.pub.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages tab: holds its pages (system messages) and shows one of them.
 */
public class MsgFragment extends BaseFragment {

    private final List<Fragment> pages = new ArrayList<>();
    private int currentPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.app_fragment_msg, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, the child manager already holds the restored pages, so adopting them
        // avoids adding a second SystemMsgFragment.
        if (pages.isEmpty()) {
            pages.addAll(getChildFragmentManager().getFragments());
        }
        if (pages.isEmpty()) {
            pages.add(new SystemMsgFragment());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment page : pages) {
                transaction.add(R.id.msg_container, page);
            }
            transaction.commit();
        }
        showPage();
    }

    /**
     * Shows the page at the index; kept until the pages exist when called before.
     */
    public void setCurrentPage(int page) {
        // Before onActivityCreated the list is empty, so the index is only stored here and applied
        // there.
        currentPage = page;
        if (!pages.isEmpty()) {
            showPage();
        }
    }

    /**
     * An index out of range, such as 1 with a single page, hides every page.
     */
    private void showPage() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == currentPage) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        // Commits are applied in order, so this one runs after any pending add.
        transaction.commit();
    }
}
