/*
 * Public mutable pair of a seconds count and a float reading.
 */
package com.rennovex.car.entity.condition;

public class Unit
{
	public int second;
	public float value;
	public Unit(int second,float value) {
		this.second=second;
		this.value=value;
	}
}
