package com.bribetor.ischool.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 退出程序: holds the open activities (of every module) so a quit can close them all. Nothing
 * pops an activity when it closes, so they are held weakly and dropped once gone.
 */
public class CompleteQuit {

	private static CompleteQuit instance;
	private final List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	private CompleteQuit() {
	}

	public static synchronized CompleteQuit getInstance() {
		if (instance == null) {
			instance = new CompleteQuit();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = activityList.iterator(); it.hasNext();) {
			Activity a = it.next().get();
			if (a == null || a.isFinishing()) {
				it.remove();
			}
		}
		activityList.add(new WeakReference<Activity>(activity));
	}

	/**
	 * @param finish true finishes every registered activity and empties the list
	 */
	public synchronized void exitAll(boolean finish) {
		if (!finish) {
			return;
		}
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
