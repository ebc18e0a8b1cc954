// Stand-in for the edroid library's Md5Utils.
package com.edroid.common.utils;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

public class Md5Utils {
	public static String fromFileS(String path) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path)));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return null;
		}
	}
}
