package com.welnorex.frame.http;

/**
 * Callbacks for one upload: the total size, progress updates, and the final response code with a
 * message.
 */
public interface OnUploadProcessListener {

	/**
	 * 上传响应
	 * 
	 * @param responseCode
	 */
	public void onUploadDone(int responseCode, String message);

	/**
	 * 上传进度
	 * 
	 * @param uploadSize
	 */
	public void onUploadProcess(int uploadSize);

	/**
	 * 初始化上传大小
	 * 
	 * @param totalSize
	 */
	public void initUpload(int totalSize);

}
