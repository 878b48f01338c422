// Stand-in for the Ada framework ORM (com.rennera.ada): holds the app's SQLite database.
package com.rennera.ada;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The database is named after the package ("<package>.db") and opened on first use.
 */
public class ObjectContext {

	private final Context context;
	private SQLiteDatabase database;

	public ObjectContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Called when a database operation fails, before the error is thrown. Does nothing here.
	 */
	protected void onError(Exception e) {
	}

	synchronized SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase(context.getPackageName() + ".db", Context.MODE_PRIVATE, null);
		}
		return database;
	}
}
