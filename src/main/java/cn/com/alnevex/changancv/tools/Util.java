/*
 * Lazily created singleton holding helpers for external-storage state, storage paths and taking
 * the file name from an image URL.
 */
package cn.com.alnevex.changancv.tools;

import android.content.Context;
import android.os.Environment;

public class Util {

	private static Util util;

	public static int flag = 0;

	private Util() {
		super();
	}

	public static Util getInstance() {
		if (util == null)
			util = new Util();
		return util;
	}

	/**
	 * 检测是否有sd卡存在
	 * 
	 * @return
	 */
	public boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(status)) {
			return false;
		}
		return true;
	}

	/**
	 * 获取扩展目录（sd卡，没有就放空串）
	 * 
	 * @return
	 */
	public String getExtPath() {
		// Returns "" when external storage is not mounted.
		return hasSDCard() ? Environment.getExternalStorageDirectory().getPath() : "";
	}

	/**
	 * 获取应用内部目录
	 * 
	 * @return
	 */
	public String getPackagePath(Context context) {
		return context.getFilesDir().toString();
	}

	/**
	 * 截取图片url中的图片名
	 * 
	 * @param url
	 * @return
	 */
	public String getImageName(String url) {
		// Keeps the text after the last slash: "a/b/c.png" gives "c.png", and a URL with no slash
		// comes back whole, since -1 + 1 is 0.
		return url!=null?url.substring(url.lastIndexOf("/") + 1):"";
	}
}
