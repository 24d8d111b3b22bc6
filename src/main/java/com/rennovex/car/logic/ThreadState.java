/*
 * Holds a mutable int state that starts at NORMAL (0).
 */
package com.rennovex.car.logic;

public class ThreadState {
	public static final int NORMAL = 0;
	public static final int RUN = 1;
	public int state = NORMAL;
}
