/*
 * Factory that builds a Triple, with its type arguments inferred from the call.
 */
package com.minelor.spartanwar.utils.tuple;

public class Tuples {
	public static <A, B, C> Triple<A, B, C> of(final A a, final B b, final C c) {
		return new Triple<A, B, C>(a, b, c);
	}
}
