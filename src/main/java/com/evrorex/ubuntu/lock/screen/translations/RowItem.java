package com.evrorex.ubuntu.lock.screen.translations;

/**
 * One translatable line: the default text and its edited value.
 */
public class RowItem {
	private final String defaultText;
	private String value;

	public RowItem(String defaultText, String value) {
		this.defaultText = defaultText;
		this.value = value;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
