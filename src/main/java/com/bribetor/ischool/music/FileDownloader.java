/*
 * The constructor probes the URL with a Range request for the whole file. This learns the size and
 * whether the server answers 206 Partial Content. download then presizes the file, splits it into
 * byte ranges and starts one thread per range; each thread seeks to its start and writes its
 * bytes. All threads add to one atomic counter, which the calling thread polls and reports until
 * every thread has ended. exit stops the threads at their next read, and errors are rethrown only
 * when exit was not called.
 */
package com.bribetor.ischool.music;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 多线程文件下载：文件按线程数分段，各线程用Range请求下载自己的一段，
 * 写入同一个文件；服务器不支持分段时用一个线程下载
 */
public class FileDownloader {

	private static final int TIMEOUT = 10 * 1000;

	private Context context;
	private String downloadUrl;
	private File saveFile;
	private int fileSize = 0;
	private int threadNum;
	private boolean acceptRanges = false;
	private volatile boolean exit = false;
	private AtomicInteger downloadSize = new AtomicInteger(0);

	/**
	 * @param downloadUrl 下载地址
	 * @param fileSaveDir 文件保存目录
	 * @param fileName 保存的文件名
	 * @param threadNum 下载线程数
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir,
			String fileName, int threadNum) throws Exception {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum < 1 ? 1 : threadNum;
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			// A 206 reply to this request shows that the server honours ranges. A 200 means the
			// body comes whole, so only one thread is used.
			conn.setRequestProperty("Range", "bytes=0-");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new RuntimeException("server response " + code);
			}
			acceptRanges = code == HttpURLConnection.HTTP_PARTIAL;
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		// A missing Content-Length gives -1, so an unknown size ends construction with an
		// exception instead of splitting nothing.
		if (fileSize <= 0) {
			throw new RuntimeException("unknown file size");
		}
		saveFile = new File(fileSaveDir, fileName);
	}

	public int getFileSize() {
		return fileSize;
	}

	/** 退出下载 */
	public void exit() {
		exit = true;
	}

	/**
	 * 开始下载，直到下载完成或退出才返回；期间每秒把已下载的大小回调给listener
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
		randOut.setLength(fileSize);
		randOut.close();

		int threads = acceptRanges ? threadNum : 1;
		// Ceiling division lets the last block take the remainder. For example, 10 bytes on 3
		// threads gives a block of 4 and the ranges 0-3, 4-7 and 8-9.
		int block = (fileSize + threads - 1) / threads;
		DownloadThread[] downloadThreads = new DownloadThread[threads];
		for (int i = 0; i < threads; i++) {
			int start = i * block;
			int end = Math.min(fileSize, start + block) - 1;
			downloadThreads[i] = new DownloadThread(start, end);
			downloadThreads[i].start();
		}
		boolean notFinish = true;
		while (notFinish) {
			// The counter is reported once more after the last thread ends, so the listener sees
			// the final size.
			Thread.sleep(900);
			notFinish = false;
			for (DownloadThread thread : downloadThreads) {
				if (thread.isAlive()) {
					notFinish = true;
				}
			}
			if (listener != null) {
				listener.onDownloadSize(downloadSize.get());
			}
		}
		// After exit, thread errors are ignored. Otherwise the first failing thread's exception,
		// in block order, is thrown.
		if (!exit) {
			for (DownloadThread thread : downloadThreads) {
				if (thread.error != null) {
					throw thread.error;
				}
			}
		}
	}

	private final class DownloadThread extends Thread {
		private final int startPos;
		private final int endPos;
		private Exception error;

		DownloadThread(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile threadFile = null;
			try {
				conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("GET");
				if (acceptRanges) {
					conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
				}
				InputStream inStream = conn.getInputStream();
				threadFile = new RandomAccessFile(saveFile, "rw");
				threadFile.seek(startPos);
				byte[] buffer = new byte[8192];
				// Reads are capped so that a thread never writes past the end of its own range,
				// even if the stream holds more.
				int remain = endPos - startPos + 1;
				int len;
				while (!exit && remain > 0
						&& (len = inStream.read(buffer, 0, Math.min(buffer.length, remain))) != -1) {
					threadFile.write(buffer, 0, len);
					remain -= len;
					downloadSize.addAndGet(len);
				}
				inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				error = e;
			} finally {
				try {
					if (threadFile != null) {
						threadFile.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
