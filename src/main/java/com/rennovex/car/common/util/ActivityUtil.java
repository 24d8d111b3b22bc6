package com.rennovex.car.common.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理已打开的 Activity，用于退出程序时统一关闭
 */
public class ActivityUtil {

	private static ActivityUtil instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private ActivityUtil() {
	}

	public static synchronized ActivityUtil getInstance() {
		if (instance == null) {
			instance = new ActivityUtil();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 在 onDestroy 中调用，只从列表中移除
	 */
	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭除 cls 类型外的所有 Activity；cls 为 null 时全部关闭
	 */
	public void popAllActivityExceptOne(Class<?> cls) {
		List<Activity> copy;
		synchronized (this) {
			// finish() leads to popActivity, so iterate over a copy
			copy = new ArrayList<Activity>(activities);
		}
		for (Activity activity : copy) {
			if (cls == null || !cls.equals(activity.getClass())) {
				activity.finish();
			}
		}
	}
}
