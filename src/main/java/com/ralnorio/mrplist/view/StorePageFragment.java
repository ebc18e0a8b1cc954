/*
 * Shows a paged list of store apps of one type, loaded ten at a time on a background worker and
 * appended to an adapter. A refresh clears the list and loads the first page. Scrolling to the
 * bottom and then stopping loads the next page, using the current row count as the offset. Only
 * the most recently posted load task may apply its result, and an empty page stops further loading
 * until the next refresh. Tapping a row opens the download dialog for that app.
 */
package com.ralnorio.mrplist.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.edroid.common.utils.WorkThread;
import com.ralnorio.app.R;
import com.ralnorio.mrplist.moduls.Store;

import java.util.ArrayList;
import java.util.List;

public class StorePageFragment extends RefreshListFragment implements AbsListView.OnScrollListener {
	StoreAdapter adapter;
	/**
	 * Becomes true once a load returns no items; loadMore() then does nothing until onRefresh()
	 * resets it.
	 */
	boolean noMore;
	/**
	 * Set by onScroll() whenever the last row is visible, and consumed when scrolling settles to
	 * idle.
	 */
	boolean loadMore;
	/**
	 * The latest posted load task; results of any earlier task are ignored by comparing against
	 * this field.
	 */
	WorkThread.ITask task;

    /**
     * Category passed to the store query; onViewCreated() starts the first load, so it should be
     * set before then or followed by refresh().
     */
    int typeId;
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new StoreAdapter(getActivity());
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();

		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		TextView emp = view.findViewById(android.R.id.empty);
		if (emp != null) {
			emp.setText("未找到相关资源！");
		}


		// Loads the first page as soon as the list and adapter are attached.
		refresh();
	}

    public void refresh() {
        setRefreshing(true);
        onRefresh();
    }

	@Override
	public void onRefresh() {
		// Clearing the rows first makes doLoad() request from offset 0.
		adapter.clearData();
		noMore = false;
		loadMore = false;

        loadMore();
	}

	/**
	 * The offset is the number of rows already shown, so after 20 rows the next request asks for
	 * up to 10 items starting at 20.
	 */
	protected List<Store.AppItem> doLoad() {
        //加载
        return Store.getInstance().loadApp(adapter.getCount(), 10, typeId);
    }

	void loadMore() {
		if (noMore)
			return;

        // Assigning task replaces the previous one, so a refresh during a pending load makes the
        // older result be discarded.
        WorkThread.getDefault().postTask(task = new WorkThread.ITask() {
            @Override
            public Object onDo(Object... params) {
                return doLoad();
            }

            @Override
            public void onResult(Object result) {
                // A newer load has been posted since this one, so its page could be stale or a
                // duplicate and is dropped.
                if (task != this)
                    return;
                List<Store.AppItem> items = (List<Store.AppItem>) result;

                if (items.isEmpty())
                    noMore = true;
                else adapter.appendData(items);

                // Runs whether or not rows were added, ending the refresh indicator in both cases.
                setRefreshing(false);
            }
        });
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits for the scroll to stop, so one fling to the bottom produces a single
		// request.
		if (loadMore && scrollState == SCROLL_STATE_IDLE) {
			loadMore();
			loadMore = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// With 10 rows, first visible row 5 and 5 rows visible, 5 + 5 >= 10 marks the end as
		// reached.
		loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Store.AppItem item = adapter.getItem(position);
		DownMrpDialog.down(getFragmentManager(), item);
	}

	//====================================================

	static class StoreAdapter extends BaseAdapter {
		List<Store.AppItem> mAppList = new ArrayList<>();
		LayoutInflater mInflater;

		StoreAdapter(Activity activity) {
			mInflater = LayoutInflater.from(activity);
		}

		void clearData() {
			mAppList.clear();
			notifyDataSetChanged();
		}

		void appendData(List<Store.AppItem> items) {
			mAppList.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAppList.size();
		}

		@Override
		public Store.AppItem getItem(int position) {
			return mAppList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the app's appid rather than its position.
			return getItem(position).appid;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Store.AppItem item = getItem(position);

			// Rows are inflated once and then reused; the holder caches the child views so
			// rebinding skips the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_app, null);
				ViewHolder vh = new ViewHolder();

				vh.icon = convertView.findViewById(R.id.ic);
                vh.tv_title = convertView.findViewById(R.id.label);
                vh.tv_desc = convertView.findViewById(R.id.desc);
                vh.tv_msg = convertView.findViewById(R.id.t_time);
                vh.tv_size = convertView.findViewById(R.id.t_size);

				convertView.setTag(vh);
			}

			ViewHolder vh = (ViewHolder) convertView.getTag();

            vh.tv_title.setText(item.label);
			vh.tv_desc.setText(item.desc);
			// The view with id t_size displays the vendor text.
			vh.tv_size.setText(item.vendor);

			return convertView;
		}
	}

	final static class ViewHolder{
		ImageView icon;
		TextView tv_title;
		TextView tv_desc;
		TextView tv_msg;
		TextView tv_size;
	}

}
