// Stand-in for Play services Tasks: listener for a failed task.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
	void onFailure(@NonNull Exception e);
}
