// Stand-in for the task type of the Google Play services library, which no registry serves.
package com.google.android.gms.c;

public abstract class a_2<TResult> {
}
