/*
 * Immutable holder for two values, printed as "(first, second)".
 */
package com.minelor.spartanwar.utils.tuple;

public class Pair<A, B> {
	public final A first;
	public final B second;

	public Pair(final A a, final B b) {
		this.first = a;
		this.second = b;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
