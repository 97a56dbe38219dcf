// Stand-in for Play services tasks' OnCompleteListener: called when a Task completes. Not the real library.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
