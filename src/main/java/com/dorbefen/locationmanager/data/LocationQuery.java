/*
 * Holds the paging and sort options for reading stored locations, as limit, offset and order. It
 * can be built from a JSONObject or a raw Map, where an explicit offset takes precedence over a
 * page number. The setters clamp or normalise the values they store. getLimitClause and
 * getOrderDirection turn the state into the strings a query needs.
 */
package com.dorbefen.locationmanager.data;

import java.util.Map;

import org.json.JSONObject;

public class LocationQuery {
    public static final String FIELD_LIMIT  = "limit";
    public static final String FIELD_PAGE   = "page";
    public static final String FIELD_OFFSET = "offset";
    public static final String FIELD_ORDER  = "order";

    /** Sort the result records in descending order */
    public static final int ORDER_DESC      = -1;
    /** Sort the result records in ascending order. */
    public static final int ORDER_ASC       = 1;
    /** Do not sort the result set. */
    public static final int ORDER_NONE      = 0;

    public int offset;
    public int limit;
    public int order = ORDER_NONE;

    public LocationQuery() {
    }

    /**
     * A negative number means DESC, and zero or a positive number means ASC, so 0 gives ASC rather
     * than NONE. The string "desc" in any case means DESC and every other string means ASC. Null
     * or any other type gives NONE.
     */
    public static int parseOrder(Object o) {
        if (o instanceof Number) {
            Number n = (Number)o;
            return (n.intValue() < 0) ? ORDER_DESC : ORDER_ASC;
        }
        if (o instanceof String) {
            String s = (String)o;
            return "DESC".equalsIgnoreCase(s) ? ORDER_DESC : ORDER_ASC;
        }
        return ORDER_NONE;
    }

    /**
     * Doubles are truncated by intValue, so 2.9 becomes 2. Strings are trimmed before parsing, and
     * anything unparsable or of another type gives 0.
     */
    public static int parseInt(Object o) {
        if (o instanceof Number) return ((Number)o).intValue();
        if (o instanceof String) {
            try { return Integer.parseInt(((String)o).trim()); }
            catch (NumberFormatException ignored) {}
        }
        return 0;
    }

    public static LocationQuery create() {
        return new LocationQuery();
    }

    /**
     * The limit is set before the page because setPage multiplies by it; for example {limit:10,
     * page:3} gives offset 30. optInt also accepts numeric strings and falls back to 0.
     */
    public static LocationQuery fromJson(JSONObject opts) {
        LocationQuery query = new LocationQuery();
        if (opts == null) return query;

        query.setLimit(opts.optInt(FIELD_LIMIT, 0));

        if (opts.has(FIELD_ORDER)) {
            query.setOrder(parseOrder(opts.opt(FIELD_ORDER)));
        }

        if (opts.has(FIELD_OFFSET)) {
            query.setOffset(opts.optInt(FIELD_OFFSET, 0));
            return query;
        }
        // Reached only when no offset was given; an explicit offset wins over page.
        if (opts.has(FIELD_PAGE)) {
            query.setPage(opts.optInt(FIELD_PAGE, 0));
            return query;
        }
        return query;
    }

    public static LocationQuery fromMap(Map opts) {
        LocationQuery query = new LocationQuery();
        if (opts == null) return query;

        // Unlike fromJson, limit is left untouched when absent, which still leaves it at its
        // initial 0.
        if (opts.containsKey(FIELD_LIMIT)) {
            query.setLimit(parseInt(opts.get(FIELD_LIMIT)));
        }

        if (opts.containsKey(FIELD_ORDER)) {
            query.setOrder(parseOrder(opts.get(FIELD_ORDER)));
        }

        if (opts.containsKey(FIELD_OFFSET)) {
            query.setOffset(parseInt(opts.get(FIELD_OFFSET)));
            return query;
        }
        if (opts.containsKey(FIELD_PAGE)) {
            query.setPage(parseInt(opts.get(FIELD_PAGE)));
            return query;
        }

        return query;
    }

    public int getLimit() { return limit; }
    /**
     * Produces the "offset,count" shape of a LIMIT clause. Limit 10 with no offset gives "10", and
     * limit 10 with offset 20 gives "20,10". Offset 20 with no limit uses -1 as the count, giving
     * "20,-1". Null means neither is set.
     */
    public String getLimitClause() {
        final boolean hasLimit  = limit > 0;
        final boolean hasOffset = offset > 0;

        if (!hasLimit && !hasOffset) return null;

        final int l = hasLimit  ? limit : -1;
        final int o = hasOffset ? offset : 0;

        return hasOffset ? (o + "," + l) : String.valueOf(l);
    }

    public int getOffset() { return offset; }
    public int getOrder() { return order; }
    /**
     * The parameter shadows the field and is the fallback returned only when the order is
     * ORDER_NONE.
     */
    public String getOrderDirection(String order) {
        if (this.order == ORDER_ASC) {
            return "ASC";
        }
        if (this.order == ORDER_DESC) {
            return "DESC";
        }
        return order;
    }

    /**
     * Negative values clamp to 0, which getLimitClause treats as unset.
     */
    public LocationQuery setLimit(int limit) { this.limit = Math.max(limit, 0); return this; }
    public LocationQuery setOffset(int offset) { this.offset = Math.max(offset, 0); return this; }

    /**
     * Sort order.  Default is unordered.
     *   -1 descending
     *    0 unordered
     *    1 ascending
     */
    public LocationQuery setOrder(int order) {
        // Any value other than 1 or -1, e.g. 5, is stored as ORDER_NONE.
        this.order = (order == ORDER_ASC || order == ORDER_DESC) ? order : ORDER_NONE;
        return this;
    }

    // Page numbers are zero-based
    public LocationQuery setPage(int page) {
        // Page 0 or a zero limit leaves any existing offset in place. Page 2 with limit 25 gives
        // offset 50.
        if (page > 0 && limit > 0) { this.offset = page * limit; }
        return this;
    }

    @Override
    public String toString() {
        return "[LocationQuery" +
                " limit=" + limit +
                " offset=" + offset +
                " order=" + order +
                "]";
    }
}
