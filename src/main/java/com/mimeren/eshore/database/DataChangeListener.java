/*
 * Callback that UpdateTableManager invokes after a write changes rows.
 */
package com.mimeren.eshore.database;

public interface DataChangeListener {
	void onDataChanged();
}
