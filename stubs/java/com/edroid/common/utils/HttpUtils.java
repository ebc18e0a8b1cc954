// Stand-in for the edroid library's HttpUtils.
package com.edroid.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class HttpUtils {
	public static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	public static boolean download(String url, File file) {
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
			return true;
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}
}
