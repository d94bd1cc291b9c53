// Stands in for the maker's shared library, which cannot be had.
package com.rwu.misc;

/** Data of a valid licence. */
public class LicenseInfo {
	public String name1;
	public String name2;
	public String name3;
	public String licenseDate;
	public String licenseCount;
	public String path;
	public boolean canDeleteLicense;
}
