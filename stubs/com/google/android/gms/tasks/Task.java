// Stand-in for Play services Tasks: an already finished task that calls listeners as they are added.
package com.google.android.gms.tasks;

/**
 * Always finished: a listener is called synchronously when added. A failed task calls both
 * failure and complete listeners; a successful one only complete listeners. Create with {@link Tasks}.
 */
public class Task<TResult> {

	private final Exception exception;

	Task(Exception exception) {
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		if (exception != null) {
			listener.onFailure(exception);
		}
		return this;
	}

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}
}
