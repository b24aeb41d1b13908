// Stand-in for the emoji library's metadata-loader callback: told the loaded data or the failure.
package model;

public interface LoaderCallback {
    void onLoaded(Object metadata);

    void onFailed(Throwable error);
}
