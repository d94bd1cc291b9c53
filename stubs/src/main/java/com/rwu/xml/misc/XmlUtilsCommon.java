// Stands in for the maker's shared library, which cannot be had.
package com.rwu.xml.misc;

/** Shared XML definitions. */
public class XmlUtilsCommon {
	/** The kinds of XML node the editor creates and changes. */
	public enum NODE_TYPE {
		ELEMENT, ATTRIBUTE, TEXT, COMMENT, CDATA, PI, ENTITY_REF
	}
}
