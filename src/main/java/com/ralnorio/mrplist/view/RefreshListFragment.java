/*
 * Base list fragment that inflates a layout containing a progress view and lets subclasses show or
 * hide it while they reload through onRefresh.
 */
package com.ralnorio.mrplist.view;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnorio.app.R;

public abstract class RefreshListFragment extends ListFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.refresh_list, container, false);
	}

	/**
	 * getView() is null before onCreateView and after onDestroyView, so this may only be called
	 * while the view exists.
	 */
	public void setRefreshing(boolean refreshing) {
		getView().findViewById(R.id.progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Subclasses put their reload logic here. Nothing in this class calls it.
	 */
	public abstract void onRefresh();
}
