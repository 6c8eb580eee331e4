/*
 * Adds a third value to Pair and prints all three as "(first, second, third)".
 */
package com.minelor.spartanwar.utils.tuple;

public class Triple<A, B, C> extends Pair<A, B> {
	public final C third;

	public Triple(final A a, final B b, final C c) {
		super(a, b);
		third = c;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
