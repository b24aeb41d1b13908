/*
 * Builds an emoji font config from the platform's fixed font path when that file exists, wrapping
 * a FontMetadataLoader around it, and returns null otherwise.
 */
package app.tasks;

import android.content.Context;

import emoji.FontMetadataLoader;
import emoji.MetadataLoader;

import java.io.File;

/** Emoji font configuration: the loader for the device's emoji font. */
public final class EmojiConfigs {
    /** Where the platform keeps its color emoji font. */
    public static final File SYSTEM_EMOJI_FONT = new File("/system/fonts/NotoColorEmoji.ttf");

    public final MetadataLoader loader;

    public EmojiConfigs(MetadataLoader loader) {
        this.loader = loader;
    }

    /** A config loading the platform's emoji font, or null where the device has none. */
    public static EmojiConfigs create(Context context) {
        // isFile is false both for a missing path and for a directory, so callers must handle
        // null.
        if (!SYSTEM_EMOJI_FONT.isFile()) {
            return null;
        }
        return new EmojiConfigs(new FontMetadataLoader(SYSTEM_EMOJI_FONT));
    }
}
