// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

import java.util.ArrayList;

/**
 * The way from the root element down to a node: one step a level, each the node's name, its type
 * (0 = element) and its index among the siblings of the same name and type.
 */
public class PathSteps {
	public static class Step {
		public String name;
		public int type;
		public int index;

		public Step(String name, int type, int index) {
			this.name = name;
			this.type = type;
			this.index = index;
		}
	}

	public ArrayList<Step> steps = new ArrayList<Step>();

	public void addToFront(String nodeName, int type) {
		steps.add(0, new Step(nodeName, type, 0));
	}

	public void add(String nodeName, int type, int index) {
		steps.add(new Step(nodeName, type, index));
	}
}
