// Stand-in for Play services' OnFailureListener (a device service's callback).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
