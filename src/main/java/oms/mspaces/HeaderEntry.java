package oms.mspaces;

import oms.mobeecommon.CachedItemHeader;

/**
 * One saved HTTP header (name and value) of a CachedItemHeader.
 */
public final class HeaderEntry {
	private final String name;
	private final String value;

	public HeaderEntry(CachedItemHeader owner, String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
