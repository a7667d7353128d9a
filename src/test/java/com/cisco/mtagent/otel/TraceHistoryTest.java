/*
 * Checks TraceHistory's counts, its newest-first listing and its 100-trace limit in one sequence,
 * where each step builds on the state the previous step left.
 */
package com.cisco.mtagent.otel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TraceHistoryTest {

    @Test
    public void keepsTheLastHundredTracesNewestFirst() {
        TraceHistory history = new TraceHistory();
        history.updateTraceHistory("trace-1", "span-1a");
        history.updateTraceHistory("trace-1", "span-1b");
        history.updateTraceHistory("trace-2", "span-2a");
        // Repeats an existing trace and span pair: the counts stay at 2 traces, 3 spans and 2
        // histories, and trace-2 stays listed first.
        history.updateTraceHistory("trace-1", "span-1a");

        assertEquals(2, history.getTraceCount());
        assertEquals(3, history.getSpanCount());
        assertEquals(2, history.getHistorySize());
        String html = history.showHistory();
        assertTrue(html.indexOf("TraceId==> trace-2   Spans: 1") < html.indexOf("TraceId==> trace-1   Spans: 2"));
        assertTrue(html.contains("SpanId: span-1a") && html.contains("SpanId: span-1b") && html.contains("SpanId: span-2a"));

        // Adds trace-3 to trace-101, 99 new traces: the trace count reaches 101, but the history
        // holds 100 after dropping the oldest, trace-1.
        for (int i = 3; i <= 101; i++) {
            history.updateTraceHistory("trace-" + i, "span-" + i);
        }
        assertEquals(101, history.getTraceCount());
        assertEquals(100, history.getHistorySize());
        // The trailing space keeps trace-1 from matching trace-10 through trace-101.
        assertFalse(history.showHistory().contains("TraceId==> trace-1 "));
        assertTrue(history.showHistory().contains("TraceId==> trace-2 "));
    }
}
