package com.dorbefen.locationmanager.location;

/** A position request in progress: collects samples until it is satisfied or times out. */
public class SingleLocationRequest {
    public final int id;
    public final int action;

    public SingleLocationRequest(int id, int action) {
        this.id = id;
        this.action = action;
    }

    public int getAction() { return action; }
    public boolean isFinished() { throw new UnsupportedOperationException("PENDING"); }
    public void finishWithBestCollected() { throw new UnsupportedOperationException("PENDING"); }
}
