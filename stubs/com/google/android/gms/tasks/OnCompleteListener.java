/*
 * Stand-in for Google Play services' task listener (the served one needs more AARs than this
 * build unpacks).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
