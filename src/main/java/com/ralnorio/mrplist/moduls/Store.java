/*
 * Fetches one page of the remote app list and turns each JSON entry into an AppItem. One shared
 * instance is handed out by getInstance. loadApp returns only after the whole response has been
 * read and parsed.
 */
package com.ralnorio.mrplist.moduls;

import com.edroid.common.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Store {
	private static final Store instance = new Store();

	public static Store getInstance() {
		return instance;
	}

	public static class AppItem {
		public int appid;
		public String label, desc, vendor, url;
	}

	/**
	 * Any failure, whether network, bad JSON or a missing field, returns the items parsed so far.
	 * A bad entry partway through the array therefore cuts the list short instead of throwing, and
	 * an empty list can mean either an error or no data.
	 */
	public List<AppItem> loadApp(int start, int count, int typeId) {
		List<AppItem> items = new ArrayList<>();
		try {
			JSONArray data = new JSONObject(HttpUtils.get("http://app-update.example/api/api.php?action=appList&start="
					+ start + "&count=" + count + "&type=" + typeId)).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				AppItem item = new AppItem();
				item.appid = o.getInt("appid");
				item.label = o.getString("label");
				item.desc = o.getString("desc");
				item.vendor = o.getString("vendor");
				item.url = o.getString("url");
				items.add(item);
			}
		} catch (Exception ignored) {
		}
		return items;
	}
}
