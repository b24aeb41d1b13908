// Stand-in for Play services' CancellationTokenSource: owns a CancellationToken and cancels it.
package com.google.android.gms.tasks;

public class CancellationTokenSource {
    private final CancellationToken token = new CancellationToken();

    public CancellationToken getToken() { return token; }

    /** Cancels the token; listeners run on the calling thread. */
    public void cancel() { token.cancel(); }
}
