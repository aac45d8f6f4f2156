package com.evdazo.android.parser.service;

/**
 * One element handed to an SPS parser: its path (or tag name), its type and its value.
 */
public class SPSElementDto {
	private final String path;
	private final Character type;
	private final String value;

	public SPSElementDto(String path, Character type, String value) {
		this.path = path;
		this.type = type;
		this.value = value;
	}

	public String getPath() {
		return path;
	}

	public Character getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
