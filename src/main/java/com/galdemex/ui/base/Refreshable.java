/*
 * A single load action that the list helpers call to fetch data.
 */
package com.galdemex.ui.base;

public interface Refreshable {
	
	/**
	 * 刷新
	 */
	public abstract void doRetrieve();
}
