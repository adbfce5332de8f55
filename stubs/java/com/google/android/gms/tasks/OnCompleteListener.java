/*
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks.OnCompleteListener),
 * written for this app: only the member it implements. Told when a Task has finished.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
