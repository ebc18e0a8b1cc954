/*
 * Drives the real activity under Robolectric. It loads and pages the app list, downloads through
 * the item dialog, shows the empty text for a type with no apps, and covers the update dialog's
 * success and failure paths. Helpers poll until background results have reached the main thread,
 * then read dialogs and toasts from Robolectric's shadows.
 */
package com.ralnorio.mrplist.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnorio.app.R;
import com.ralnorio.mrplist.moduls.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new instance for each test method, so every test starts with a freshly created
	 * activity and its list fragment.
	 */
	MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	StorePageFragment f = (StorePageFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

	/**
	 * Polls up to 100 times at 20 ms, about two seconds. Each pass idles the main looper so queued
	 * main-thread work runs. On timeout it returns quietly, leaving the caller's assertion to
	 * fail.
	 */
	void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Returns "title message" of the latest alert dialog, or null if none appears within the wait.
	 */
	String dialog() throws Exception {
		await(() -> getLatestAlertDialog() != null);
		return getLatestAlertDialog() == null ? null : shadowOf(getLatestAlertDialog()).getTitle() + " " + shadowOf(getLatestAlertDialog()).getMessage();
	}

	String download(int position) throws Exception {
		f.getListView().performItemClick(null, position, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(f.adapter.getItem(position).label + " " + f.adapter.getItem(position).desc, dialog());
		// Toasts are cleared first so the wait below only sees the toast from this download.
		ShadowToast.reset();
		getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsAppsPageByPageAndDownloadsMrp() throws Exception {
		// This waits for the startup update dialog first. Without it, that dialog could show after
		// an item dialog and become the latest one that download() checks.
		dialog();
		await(() -> f.adapter.getCount() > 0);
		f.refresh();
		// The refresh empties the list at once, before any reload arrives.
		assertEquals(0, f.getListView().getCount());
		f.refresh();
		await(() -> f.adapter.getCount() > 10);
		View row = f.adapter.getView(9, null, null);
		assertEquals("10 象棋 棋乐", f.adapter.getCount() + " " + ((TextView) row.findViewById(R.id.label)).getText() + " " + ((TextView) row.findViewById(R.id.t_size)).getText());
		for (int i = 0; i < 2; i++) {
			// Reports the last row as visible (first 0, 10 visible, total = count), then an idle
			// scroll state (0), to trigger the next page. The second pass checks that nothing more
			// is added once noMore is set.
			f.onScroll(null, 0, 10, f.adapter.getCount());
			f.onScrollStateChanged(null, 0);
			await(() -> f.noMore);
			assertEquals(12, f.adapter.getCount());
		}
		assertEquals("已下载到 " + Common.PATH_DOWN + "/1.mrp", download(0));
		assertEquals(6, new File(Common.PATH_DOWN, "1.mrp").length());
		assertEquals("下载失败", download(11));
	}

	@Test
	public void typeWithoutAppsShowsEmptyText() throws Exception {
		StorePageFragment page = new StorePageFragment();
		page.setTypeId(3);
		activity.getFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
		await(() -> page.noMore);
		TextView empty = page.getView().findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("未找到相关资源！", empty.getText());
	}

	@Test
	public void offersDownloadsAndInstallsUpdate() throws Exception {
		assertEquals("发现新版 新版本：1.1\n修复下载问题\n", dialog());
		getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", intent.getAction() + " " + intent.getType());
		assertEquals(Common.PATH_DOWN + "/bfb3f597ee60050d4e8ebf155fe08916.apk", intent.getData().getPath());
	}

	@Test
	public void unknownAppUpdateFailsLoudlyOrSilently() throws Exception {
		dialog();
		ShadowAlertDialog.reset();
		// With true, an unknown app produces no dialog. With false, a failure dialog shows a
		// message ending in the app name.
		UpdateDialog.checkUpdate(activity, "nope", true);
		assertNull(dialog());
		UpdateDialog.checkUpdate(activity, "nope", false);
		assertEquals("更新失败 请求失败，未找到应用 nope", dialog());
	}
}
