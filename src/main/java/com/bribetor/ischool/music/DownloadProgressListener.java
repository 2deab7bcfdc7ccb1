package com.bribetor.ischool.music;

/**
 * @Description: 文件下载接口
 */
public interface DownloadProgressListener {
	/**
	 * @Title: onDownloadSize
	 * @Description: 已下载大小回调
	 */
	public void onDownloadSize(int size);
}
