/*
 * Mutable holder whose fields default to empty strings, not expanded, and type DATA, so a new row
 * is a data row until setType changes it. The expanded flag is stored per row for the list to read
 * back.
 */
package com.talrobex.benchmarkhd.entity;

import com.talrobex.benchmarkhd.utils.Global;

/**
 * One row of the information lists: a header or a title with its value.
 */
public class InfoData {
	private String title = "";
	private String value = "";
	private boolean expanded;
	private Global.INFO_TYPE type = Global.INFO_TYPE.DATA;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public Global.INFO_TYPE getType() {
		return type;
	}

	public void setType(Global.INFO_TYPE type) {
		this.type = type;
	}
}
