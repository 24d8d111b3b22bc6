package com.rennovex.obdapi.logic.data;

import java.util.Vector;

/**
 * Three static first-in-first-out queues of raw frames. Producers append at the rear and consumers
 * take from the front.
 */
public class OBDContainer {
	// 发送命令容器
	private static Vector<byte[]> sendCommands = new Vector<byte[]>();
	// 接收命令容器
	private static Vector<byte[]> receiveDatas = new Vector<byte[]>();
	// 发送接收命令容器
	private static Vector<byte[]> sendReceiveDatas = new Vector<byte[]>();

	/**
	 * 获得发送命令队列
	 * 
	 * @return sendCommands
	 *
	 */
	public static Vector<byte[]> getSendCommands() {
		// This is the live queue, not a copy. A caller iterating it has to hold its lock, or
		// another thread can change it mid-loop.
		return sendCommands; // 获得发送命令队列
	}

	/**
	 * add a command to the rear
	 * 
	 * @param command
	 */
	public static void addSendCommand(byte[] command) {
		synchronized (sendCommands) {
			sendCommands.add(command);
		}

	}

	/**
	 * add a command to the front
	 * 
	 * @param command
	 */
	public static void addSendCommandToFront(byte[] command) {
		synchronized (sendCommands) {
			// The queue is rebuilt inside the lock so no add or take can land between the clear
			// and the re-add. The new command ends up at index 0, ahead of everything already
			// queued.
			Vector<byte[]> tem = new Vector<byte[]>();
			tem.addAll(sendCommands);
			sendCommands.clear();
			sendCommands.add(command);
			sendCommands.addAll(tem);
		}
	}

	/**
	 * add command list
	 * 
	 * @param commands
	 */
	public static void addSendCommandList(Vector<byte[]> commands) {
		sendCommands.addAll(commands);
	}

	/**
	 * clear the send commands
	 */
	public static void clearSendCommand() {
		synchronized (sendCommands) {
			sendCommands.clear(); // 清空命令队列
		}
	}

	/**
	 * get the firstElement and remove from the list
	 * 
	 */
	public static byte[] get_removeSendCommand() {
		byte[] command = null;
		// The check, read and removal share one lock, so two takers never get the same frame.
		// Returns null when the queue is empty.
		synchronized (sendCommands) {
			if (!sendCommands.isEmpty()) {
				command = sendCommands.firstElement();
				sendCommands.remove(0);
			}
		}
		return command;
	}

	/**
	 * 获得接收命令队列
	 * 
	 * @return receiveDatas
	 *
	 */
	public static Vector<byte[]> getReceiveDatas() {
		return receiveDatas; // 获得接收命令队列
	}

	/**
	 * 清空接收数据队列
	 */
	public static void clearReceiveDatas() {
		receiveDatas.clear();
	}

	/**
	 * add command to the rear
	 * 
	 * @param command
	 */
	public static void addReceiveDatas(byte[] command) {
		synchronized (receiveDatas) {
			receiveDatas.add(command);
		}
	}

	/**
	 * get the firstElement and remove from the list
	 * 
	 */
	public static byte[] getRemoveReceiveDatas() {
		byte[] receiveData = null;
		synchronized (receiveDatas) {
			if (!receiveDatas.isEmpty()) {
				receiveData = receiveDatas.firstElement();
				receiveDatas.remove(0);
			}
		}
		return receiveData;
	}

	/**
	 * get the firstElement and remove from the list
	 * 
	 */
	public static byte[] getRemoveSendReceiveDatas() {
		byte[] receiveData = null;
		synchronized (sendReceiveDatas) {
			if (!sendReceiveDatas.isEmpty()) {
				receiveData = sendReceiveDatas.firstElement();
				sendReceiveDatas.remove(0);
			}
		}
		return receiveData;
	}

	/**
	 * 增加发送命令返回值到发送队列
	 * 
	 * @param command
	 */
	public static void addSendReceiveDatas(byte[] command) {
		synchronized (sendReceiveDatas) {
			sendReceiveDatas.add(command);
		}
	}

	/**
	 * get sendReceiveDatas
	 * 
	 * @return sendReceiveDatas
	 */
	public static Vector<byte[]> getSendReceiveDatas() {
		synchronized (sendReceiveDatas) {
			return sendReceiveDatas;
		}
	}

	/**
	 * clear the sendReceiveDatas
	 */
	public static void clearSendReceiveDatas() {
		sendReceiveDatas.clear();
	}
}
