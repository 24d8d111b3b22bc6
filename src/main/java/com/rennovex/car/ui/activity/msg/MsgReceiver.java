/*
 * Handles JPush broadcasts and stores pushed notifications as local messages. For a received
 * notification, a new thread parses the JSON extra into a Msg and saves it. The save either
 * updates the message type with the same MSGTYPE value, setting status 1 and raising its unread
 * count, or creates that type with a count of 1; it then adds a Msg row linked to the type. A
 * "com.rennovex.car.msg" broadcast follows. Opening a notification starts MsgDetailActivity with
 * the matching type's id as "Id"; other actions are only logged.
 */
package com.rennovex.car.ui.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.rennovex.car.common.helper.DatabaseHelper;
import com.rennovex.car.common.helper.GsonHelper;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.car.entity.msg.Msg;
import com.rennovex.car.entity.msg.MsgType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义接收器
 */
public class MsgReceiver extends BroadcastReceiver {
	private static final String TAG = "MsgReceiver";

	private DatabaseHelper databaseHelper = null;
	/**
	 * Set on each onReceive; the worker thread later reads it to get the database helper and send
	 * the follow-up broadcast.
	 */
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();

		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: "
				+ printBundle(bundle));

		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");

			// Read on the receiver's thread and captured as final so the Runnable can use it.
			final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// The database work runs on a new thread, so onReceive returns without waiting for it;
			// parse or save exceptions are only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						doPushMsg(extras);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");

			try {
				Intent i = new Intent(context, MsgDetailActivity.class);
				String jsonExtras = bundle
						.getString(JPushInterface.EXTRA_EXTRA);
				Type jsonType = new TypeToken<Msg>() {
				}.getType();

				Msg msg = GsonHelper.fromJson(jsonExtras, jsonType);

				// Finds the stored type by the payload's msgType string, then converts its auto id
				// to a long for the "Id" extra.
				MsgType msgType = getExsitMsgType(msg.getMsgType());
				long typeId = DataTypeUtil.getLong(msgType.getAutoID());
				i.putExtra("Id", typeId);
				// Forwards all of the original JPush extras alongside "Id".
				i.putExtras(bundle);

				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-activity context such as a receiver's.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();

		for (String key : bundle.keySet()) {
			// Reads the notification id with getInt and every other key with getString.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void doPushMsg(String json) throws Exception {
		Type jsonType = new TypeToken<Msg>() {
		}.getType();

		Msg body = GsonHelper.fromJson(json, jsonType);

		if (body != null) {
			// Each notification runs on its own thread, so saves are serialised across receivers.
			synchronized (MsgReceiver.class) {
				saveMsgDatas(body);
			}
		}

		// The broadcast is sent even when parsing yields null and nothing is saved.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.rennovex.car.msg");
		mContext.sendBroadcast(broadcastIntent);
	}

	private void saveMsgDatas(Msg msg) {
		try {
			String type = msg.getMsgType();
			MsgType msgType = getExsitMsgType(type);

			// An existing type is overwritten with the latest message's fields, so it always shows
			// the most recent push.
			if (msgType != null) {
				msgType.setTitle(msg.getTitle());
				msgType.setContent(msg.getContent());
				msgType.setMsgStatus(1);
				msgType.setSendNumber(msg.getSendNumber());
				msgType.setMsgType(msg.getMsgType());
				msgType.setSendDate(msg.getSendDate());
				// For example, an unread count of 2 becomes 3.
				msgType.setUnReadCount(msgType.getUnReadCount() + 1);

				getDatabaseHelper().getMsgTypeDao().createOrUpdate(msgType);

				Msg msgBody = new Msg();
				// Each saved Msg is linked to its type row, and the message screens query messages
				// by that link.
				msgBody.setType(msgType);
				msgBody.setTitle(msg.getTitle());
				msgBody.setContent(msg.getContent());
				msgBody.setSenderName(msg.getSenderName());
				msgBody.setSendNumber(msg.getSendNumber());
				msgBody.setSendDate(msg.getSendDate());
				getDatabaseHelper().getMsgDao().create(msgBody);
			} else {
				// For the first message of an unseen type, the type is created with an unread
				// count of 1 before the Msg, so the Msg has a stored type to reference.
				MsgType msgTypeNew = new MsgType();
				msgTypeNew.setTitle(msg.getTitle());
				msgTypeNew.setContent(msg.getContent());
				msgTypeNew.setMsgStatus(1);
				msgTypeNew.setMsgType(msg.getMsgType());
				msgTypeNew.setSendNumber(msg.getSendNumber());
				msgTypeNew.setSendDate(msg.getSendDate());
				msgTypeNew.setUnReadCount(1);
				getDatabaseHelper().getMsgTypeDao().create(msgTypeNew);

				Msg msgBody = new Msg();
				msgBody.setType(msgTypeNew);
				msgBody.setTitle(msg.getTitle());
				msgBody.setSenderName(msg.getSenderName());
				msgBody.setSendNumber(msg.getSendNumber());
				msgBody.setContent(msg.getContent());
				msgBody.setSendDate(msg.getSendDate());
				getDatabaseHelper().getMsgDao().create(msgBody);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MsgType getExsitMsgType(String msgType) throws Exception {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("MSGTYPE", msgType);
		List<MsgType> msgTypes = getDatabaseHelper().getMsgTypeDao()
				.queryForFieldValues(queryMap);

		// Returns the first matching type, or null when none matches.
		return (msgTypes != null && !msgTypes.isEmpty()) ? msgTypes.get(0)
				: null;
	}

	/**
	 * Built from mContext on first use and then reused for this receiver instance.
	 */
	private DatabaseHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = DatabaseHelper.getInstance(mContext);
		}

		return databaseHelper;
	}
}
