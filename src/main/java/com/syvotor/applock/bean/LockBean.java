package com.syvotor.applock.bean;

/**
 * One row of the applock table: a locked package name and its row id.
 */
public class LockBean {

	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Package name of the locked app. It is null until setName is called.
	 */
	public String getName() {
		return name;
	}
}
