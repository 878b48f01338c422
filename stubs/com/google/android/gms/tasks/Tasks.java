// Stand-in for Play services Tasks: creates finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {

	private Tasks() {
	}

	/** A successful task. The result is not kept: no caller reads it. */
	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<TResult>(null);
	}

	/** A failed task. */
	public static <TResult> Task<TResult> forException(Exception e) {
		return new Task<TResult>(e);
	}
}
