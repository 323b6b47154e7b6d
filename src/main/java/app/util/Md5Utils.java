/*
 * Returns the MD5 of the UTF-8 bytes of the input as 32 lowercase hex characters, or "" if the MD5
 * algorithm cannot be obtained.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Utils {
	public static String md5(String pwd) {
		// 获得MD5摘要算法的 MessageDigest 对象
		MessageDigest mdInst;
		try {
			mdInst = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		// 使用指定的字节更新摘要
		byte[] byteArray = pwd.getBytes(StandardCharsets.UTF_8);
		byte[] md5Bytes = mdInst.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			// Bytes below 16 are padded, so 0x0a gives "0a" rather than "a" and each byte always
			// takes two characters.
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

}
