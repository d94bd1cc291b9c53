// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

/** Two values, e.g. an attribute's name and value. */
public class Pair<A, B> {
	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
