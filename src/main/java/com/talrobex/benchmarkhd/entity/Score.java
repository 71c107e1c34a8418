/*
 * Mutable holder for one device's per-component benchmark scores, its name, vendor and model, and
 * a flag for the current device. getTotalScore adds the nine component scores.
 */
package com.talrobex.benchmarkhd.entity;

public class Score {
	private int cpuFloat;
	private int cpuInt;
	private int memory;
	private int graphic2d;
	private int graphic3d;
	private int sdExt;
	private int sdInternal;
	private int db;
	private int screen;
	private String name;
	private String vendor;
	private String modal;
	/**
	 * Flag that marks this entry as the current device.
	 */
	private boolean myPhone;

	public int getCpuFloat() {
		return cpuFloat;
	}

	public void setCpuFloat(int cpuFloat) {
		this.cpuFloat = cpuFloat;
	}

	public int getCpuInt() {
		return cpuInt;
	}

	public void setCpuInt(int cpuInt) {
		this.cpuInt = cpuInt;
	}

	public int getMemory() {
		return memory;
	}

	public void setMemory(int memory) {
		this.memory = memory;
	}

	public int getGraphic2d() {
		return graphic2d;
	}

	public void setGraphic2d(int graphic2d) {
		this.graphic2d = graphic2d;
	}

	public int getGraphic3d() {
		return graphic3d;
	}

	public void setGraphic3d(int graphic3d) {
		this.graphic3d = graphic3d;
	}

	public int getSdExt() {
		return sdExt;
	}

	public void setSdExt(int sdExt) {
		this.sdExt = sdExt;
	}

	public int getSdInternal() {
		return sdInternal;
	}

	public void setSdInternal(int sdInternal) {
		this.sdInternal = sdInternal;
	}

	public int getDb() {
		return db;
	}

	public void setDb(int db) {
		this.db = db;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMyPhone() {
		return myPhone;
	}

	public void setMyPhone(boolean myPhone) {
		this.myPhone = myPhone;
	}

	/**
	 * Sums all nine scores; for example, with each at 100 the total is 900, and a screen value
	 * never set stays 0.
	 */
	public int getTotalScore() {
		return cpuFloat + cpuInt + memory + graphic2d + graphic3d
				+ sdExt + sdInternal + db + screen;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getModal() {
		return modal;
	}

	public void setModal(String modal) {
		this.modal = modal;
	}

	public int getScreen() {
		return screen;
	}

	public void setScreen(int screen) {
		// Negative values are ignored and the previous score is kept, which keeps the total from
		// being lowered by a negative screen value.
		if (screen >= 0) {
			this.screen = screen;
		}
	}
}
