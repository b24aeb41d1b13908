// Stand-in for the emoji library's metadata loader.
package emoji;

import model.LoaderCallback;

public interface MetadataLoader {
    void load(LoaderCallback callback);
}
