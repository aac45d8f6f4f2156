package com.evdazo.util;

import java.util.Date;

/**
 * Description of one entry of a zip file: name, size, date, CRC and its DOS attributes.
 */
public class ZipEntryInfo {
	private final String name;
	private final long size;
	private final Date date;
	private final long crc;
	private boolean readOnly;
	private boolean hidden;
	private boolean archive;
	private boolean system;

	public ZipEntryInfo(String name, long size, Date date, long crc) {
		this.name = name;
		this.size = size;
		this.date = date;
		this.crc = crc;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public void setSystem(boolean system) {
		this.system = system;
	}
}
