/*
 * Background service that runs one ping every 6 seconds and broadcasts each outcome under the
 * action "TimeTaskServer". Each run starts a ping process and scans its standard output for the
 * "packet loss" line to read the loss percentage. Any error output, or no output at all, makes the
 * run a failure. A success broadcast carries a running loss sum and a run counter that restarts
 * every ten runs; a failure broadcast carries only num 4. onDestroy cancels the task and the
 * timer.
 */
package com.mivebex.wifi.commwifi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class TimeTaskServer extends Service {

	/**
	 * Receivers must register for this action string to get the ping results.
	 */
	public final static String BROADCAST_ACTION = "TimeTaskServer";
	private static final String tag = "TAG";
	private Timer timer;
	private TimerTask timerTask;
	private String result = "";
	private boolean gloab = true;
	/**
	 * The last parsed loss percentage; it is added to lostnum on each successful run.
	 */
	private Integer lostsize;
	/**
	 * The sum of loss percentages over the current window of up to ten successful runs.
	 */
	private int lostnum = 0;
	private int pingCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: clients get no binder.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gloab = false;
		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		timer = new Timer();

		if (timer != null) {
			if (timerTask != null) {
				timerTask.cancel();
			}
		}
		timerTask = new PingTask();
		// The first ping runs at once, then every 6000 ms on the Timer's own thread.
		timer.schedule(timerTask, 0, 6000);
		return super.onStartCommand(intent, flags, startId);
	}

	/** 
	 * 定时执行 ping 检测的任务
	 */
	class PingTask extends TimerTask {

		@Override
		public void run() {
			getData();
		}
	}

	public void getData() {
		String cadress = "";
		String count = "1";
		String time = "0.2";
		int wait = 1;
		int countsize = 32;
		int live = 100;
		String ip = "www.qq.com";
		String istest = " -c " + count + " ";
		String time_interavl = " -i " + time + " ";
		String time_wait = " -W " + wait + " ";
		String trip_live = " -w " + live + " ";
		String ip_countsize = " -s " + countsize + " ";
		String ip_adress = ip;
		// Only the count and wait options reach the command: "ping -c 1 -W 1 <host>", meaning one
		// echo request and up to 1 second for the reply.
		String ping = "ping" + istest + time_wait + ip_adress;
		Intent intent = new Intent(BROADCAST_ACTION);
		Process process = null;
		BufferedReader successReader = null;
		BufferedReader errorReader = null;
		String str;
		String lostpacket;
		Boolean issucess = false;
		DataOutputStream os = null;
		try {
			// exec(String) splits on whitespace, so the doubled spaces from the option strings do
			// no harm.
			process = Runtime.getRuntime().exec(ping);

			//结果 
			InputStream in = process.getInputStream();
			process.getOutputStream();

			InputStreamReader inReader = new InputStreamReader(in);
			successReader = new BufferedReader(inReader);

			InputStreamReader isr = new InputStreamReader(process.getErrorStream());
			errorReader = new BufferedReader(isr);

			while ((str = successReader.readLine()) != null) {
				issucess = true;

				result += (str + "\n");
				if (str.contains("packet loss")) {
					// For "1 packets transmitted, 1 received, 0% packet loss", i is the space
					// before "0" and j is the '%', which gives cadress "0%" and lostsize 0.
					int i = str.lastIndexOf(" ", str.indexOf("%")); // 丢包率前的空格，其前可能还有 "+1 errors," 等字段
					int j = str.indexOf("%");
					cadress = str.substring(i + 1, j + 1);
					lostsize = Integer.valueOf(str.substring(i + 1, j));
				}

			}
			//有错误输出则视为失败
			while ((lostpacket = errorReader.readLine()) != null) {
				// A single stderr line marks the run failed, even if stdout printed a loss line.
				issucess = false;
			}
			if (issucess) {
				// Worked trace: in successful runs 1 to 10, pingCount reaches 10 and lostnum sums
				// all ten losses. On run 11, lostnum becomes that run's loss alone and pingCount
				// becomes 1.
				lostnum = lostnum + lostsize;
				if (pingCount == 10) {
					pingCount = 0;
					lostnum = lostsize;
				}
				pingCount++;

				intent.putExtra("lostnum", lostnum);
				intent.putExtra("n", pingCount);
				// Success broadcasts carry num 5 together with the window sum and count.
				intent.putExtra("num", 5);
				TimeTaskServer.this.sendBroadcast(intent);

			} else {
				// Failure broadcasts carry only num 4; the counters stay untouched.
				intent.putExtra("num", 4);
				TimeTaskServer.this.sendBroadcast(intent);

			}

		} catch (IOException e) {
			// Exceptions are only logged, and no broadcast is sent for that run.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successReader != null) {
					successReader.close();
				}
				if (errorReader != null) {
					errorReader.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				// The process is destroyed after every run, whatever the outcome.
				process.destroy();
			}
		}
	}

}
