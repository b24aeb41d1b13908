// Stand-in for Sentry's DefaultTransactionPerformanceCollector: records which transactions it collected for.
package io.sentry;

import java.util.ArrayList;
import java.util.List;

public class DefaultTransactionPerformanceCollector {
    public final List<ITransaction> collected = new ArrayList<>();

    public static void collect(DefaultTransactionPerformanceCollector collector, ITransaction transaction) {
        synchronized (collector.collected) {
            collector.collected.add(transaction);
        }
    }
}
