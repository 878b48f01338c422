// Stand-in for the Ada framework ORM (com.rennera.ada): base class of stored entities.
package com.rennera.ada;

/**
 * Keeps the record status and the row id that {@link ObjectSet} uses for updates.
 */
public abstract class Entity {

	/** A record not yet stored; saving inserts it. */
	static final int STATUS_NEW = 1;
	/** A stored record; saving updates it by id. */
	static final int STATUS_STORED = 2;

	int status;
	long id;

	public void setStatus(int status) {
		this.status = status;
	}
}
