// Stand-in for a renamed array-copy helper of the collections library: System.arraycopy with (destOffset, start, end).
package arrays;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Copies src[startIndex, endIndex) into dst at destOffset. */
    public static void copyInts(int destOffset, int startIndex, int endIndex, int[] src, int[] dst) {
        System.arraycopy(src, startIndex, dst, destOffset, endIndex - startIndex);
    }

    /** Copies src[startIndex, endIndex) into dst at destOffset. */
    public static void copyObjects(Object[] src, Object[] dst, int destOffset, int startIndex, int endIndex) {
        System.arraycopy(src, startIndex, dst, destOffset, endIndex - startIndex);
    }
}
