// Stand-in for the JPush push client (cn.jpush.android.api), which cannot be had here; see README.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

/**
 * No push service runs here. The stand-in keeps the alias and tags the app sets and answers the
 * callback. A pushed message reaches the app as a broadcast with the actions and extras below
 * (the names the push client uses), which the app's MsgReceiver handles.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static boolean debugMode;
	private static String alias;
	private static Set<String> tags;

	/**
	 * What the push service sends the app when a notification arrives (ACTION_NOTIFICATION_RECEIVED)
	 * or the user opens it (ACTION_NOTIFICATION_OPENED): a broadcast to the app's own receivers,
	 * with the notification's extras (a JSON text) in EXTRA_EXTRA.
	 */
	public static void sendNotification(Context context, String action, String extras) {
		Intent intent = new Intent(action);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	/**
	 * A null alias or null tags leave the kept value unchanged. The callback, if any, is answered
	 * on the main thread.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			if (newAlias != null) {
				alias = newAlias;
			}
			if (newTags != null) {
				tags = newTags;
			}
		}
		if (debugMode) {
			Log.d(TAG, "alias = " + alias + ", tags = " + tags);
		}
		if (callback != null) {
			final String resultAlias = alias;
			final Set<String> resultTags = tags;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, resultAlias, resultTags);
				}
			});
		}
	}
}
