// Stand-in for the emoji library's font-loading task: the context it loads for.
package emoji;

import android.content.Context;

public final class FontLoaderTask {
    public final Context context;

    public FontLoaderTask(Context context) {
        this.context = context;
    }
}
