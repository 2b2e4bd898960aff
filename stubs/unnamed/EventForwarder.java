/*
 * Stand-in for media3's DefaultAnalyticsCollector, whose per-event EventTime map is private: only
 * the field that ActionDispatcher.invoke(Object, FlagSet) reads.
 */
package unnamed;

import android.util.SparseArray;

import androidx.media3.exoplayer.analytics.AnalyticsListener;

public final class EventForwarder {
    public SparseArray<AnalyticsListener.EventTime> eventTimes;
}
