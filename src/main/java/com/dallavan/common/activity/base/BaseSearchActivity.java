/*
 * Provides a search screen. onCreate inflates a fixed layout holding a toolbar and a RecyclerView.
 * initViews makes the toolbar the action bar, with a back arrow that finishes the activity.
 * onCreateOptionsMenu then builds an already-expanded SearchView in that toolbar. Every change to
 * the search text is handed to onQueryChanged and the hint comes from getSearchHint, so subclasses
 * supply both and do their own filtering of the list.
 */
package com.dallavan.common.activity.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.common.R;

import java.lang.reflect.Field;

public abstract class BaseSearchActivity extends BaseActivity {

	protected Toolbar toolbar;
	protected RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_search);
		// initViews runs right after setContentView so its view lookups find the inflated layout;
		// a subclass overriding it must call super to keep the toolbar and back arrow set up.
		initViews();
	}

	/**
	 * 初始化
	 */
	protected void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		setSupportActionBar(toolbar);
		assert getSupportActionBar() != null;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.base_back_black);
		toolbar.setNavigationOnClickListener(this::onBackClick);
	}

	private void onBackClick(View view) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 右上角search
		getMenuInflater().inflate(R.menu.common_menu_search, menu);
		MenuItem searchItem = menu.findItem(R.id.item_search);
		SearchView searchView = (SearchView) searchItem.getActionView();

		SearchView.SearchAutoComplete searchAutoTextView = (SearchView.SearchAutoComplete) searchView
				.findViewById(R.id.search_src_text);
		searchAutoTextView.setHintTextColor(ContextCompat.getColor(mContext, R.color.text_hint));
		searchAutoTextView.setHint(getSearchHint());
		searchAutoTextView.setTextSize(16);
		searchAutoTextView.setTextColor(ContextCompat.getColor(mContext, R.color.text_primary));

		searchView.setIconifiedByDefault(true);//设置为false， 搜索图标在文本编辑框内;设置为true搜索图标在编辑框外
		// Expanding the action view at once shows the edit box as soon as the menu is built,
		// instead of waiting for a tap on the search icon.
		searchView.onActionViewExpanded();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView itself; this screen
				// reacts only to text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				onQueryChanged(newText);
				return false;
			}
		});

		// Reflection reaches private widget fields: the search plate loses its background, and the
		// cursor drawable field four superclasses above the text view is set to the common cursor.
		// If a field is not found, the stack trace is printed and menu setup continues with the
		// default look.
		try {
			Field searchField = searchView.getClass().getDeclaredField("mSearchPlate");
			searchField.setAccessible(true);
			View v = (View) searchField.get(searchView);
			v.setBackground(null);


			Field mCursorDrawableRes = searchAutoTextView.getClass()
					.getSuperclass()
					.getSuperclass()
					.getSuperclass()
					.getSuperclass()
					.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(searchAutoTextView, R.drawable.common_edt_cursor);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Zeroing the edit frame's side margins lets the search box use the full width the toolbar
		// gives it.
		LinearLayout ll = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ll.getLayoutParams(); //取控件当前的布局参数
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		ll.setLayoutParams(layoutParams);
		return super.onCreateOptionsMenu(menu);
	}

	protected abstract void onQueryChanged(String newText);

	protected abstract String getSearchHint();
}
