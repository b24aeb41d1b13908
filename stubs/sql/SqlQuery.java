// Stand-in for the database library's reusable query: SQL text and its bound string arguments.
package sql;

import java.util.Arrays;

public final class SqlQuery {
    public final String sql;
    public final String[] args;

    private SqlQuery(int argCount, String sql) {
        this.sql = sql;
        this.args = new String[argCount];
    }

    public static SqlQuery acquire(int argCount, String sql) {
        return new SqlQuery(argCount, sql);
    }

    /** Binds the argument at a 1-based index. */
    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    /** Clears the bound arguments. */
    public void release() {
        Arrays.fill(args, null);
    }
}
