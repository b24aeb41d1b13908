/*
 * Describes a log-store query through chained setters on a fresh instance from create. Unset
 * fields stay 0, which means no bound or no limit, and order starts ascending.
 */
package com.dorbefen.locationmanager.data;

/**
 * Query over the log store: time bounds (epoch ms, 0 = unset), order (1 asc, -1 desc) and limit
 * (0 = none).
 */
public class SQLQuery {
    public static final int ORDER_ASC = 1;
    public static final int ORDER_DESC = -1;

    public long start;
    public long end;
    /**
     * Stays ascending unless set to ORDER_DESC.
     */
    public int order = ORDER_ASC;
    public int limit;

    public static SQLQuery create() {
        return new SQLQuery();
    }

    public SQLQuery setStart(long start) { this.start = start; return this; }
    public SQLQuery setEnd(long end) { this.end = end; return this; }
    public SQLQuery setOrder(int order) { this.order = order; return this; }
    public SQLQuery setLimit(int limit) { this.limit = limit; return this; }
}
