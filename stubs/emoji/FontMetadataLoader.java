// Stand-in for the emoji library's font metadata loader: reads an emoji font file on its executor.
package emoji;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import model.LoaderCallback;

public final class FontMetadataLoader implements MetadataLoader {
    public final Object lock = new Object();
    public ThreadPoolExecutor executor;
    public final File font;

    public FontMetadataLoader(File font) {
        this.font = font;
    }

    /** On the executor, hands the font's bytes to the callback, or the failure to read them. */
    @Override
    public void load(LoaderCallback callback) {
        ThreadPoolExecutor pool;
        synchronized (lock) {
            pool = executor;
        }
        pool.execute(() -> {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(font.toPath());
            } catch (Throwable th) {
                callback.onFailed(th);
                return;
            }
            callback.onLoaded(bytes);
        });
    }
}
