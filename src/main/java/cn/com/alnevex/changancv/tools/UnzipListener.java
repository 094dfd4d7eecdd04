package cn.com.alnevex.changancv.tools;

/**
 * 解压缩状态
 */
public interface UnzipListener {
	
	/**
	 * 解压成功
	 */
	void onSuccess();

	/**
	 * 解压失败
	 * @param msg
	 */
	void onFailed(String msg);

	/**
	 * 开始解压
	 * @param max
	 */
	void onStart(int max);

	/**
	 * 解压中
	 * @param progress
	 */
	void onProgress(int progress);
}
