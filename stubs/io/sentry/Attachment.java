// Stand-in for Sentry's Attachment: a named file content.
package io.sentry;

public final class Attachment {
    public final byte[] bytes;
    public final String filename;

    public Attachment(byte[] bytes, String filename) {
        this.bytes = bytes;
        this.filename = filename;
    }
}
