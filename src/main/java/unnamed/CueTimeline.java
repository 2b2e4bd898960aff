/*
 * Keeps cue entries in a list sorted by start time and answers time queries over it: which cues
 * show at a moment, when that set next changes, and the latest start or end reached. addCue keeps
 * the ordering that lets every query stop scanning at the first future start, and
 * discardCuesBefore trims entries that have fully ended.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.text.CuesWithTiming;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import java.util.ArrayList;

public final class CueTimeline implements CuesResolver {
    /**
     * Ordering applied to the entries active at one time before their cues are merged: by start
     * time, then by duration, longest first; built once from two ByFunctionOrdering values.
     */
    public static final CompoundOrdering CUES_DISPLAY_PRIORITY_COMPARATOR;
    public final ArrayList entries = new ArrayList();

    static {
        ByFunctionOrdering byStart = new ByFunctionOrdering(new PackedFunction((byte) 29), Ordering.natural());
        ByFunctionOrdering byDuration = new ByFunctionOrdering(new StaticFunction((byte) 0), Ordering.natural().reverse());
        CUES_DISPLAY_PRIORITY_COMPARATOR = new CompoundOrdering(byStart, byDuration);
    }

    @Override
    public final ImmutableList getCues(long timeUs) {
        ArrayList entries = this.entries;

        if (entries.isEmpty() || timeUs < ((CuesWithTiming) entries.get(0)).startTimeUs) {
            return ImmutableList.of();
        }

        ArrayList matchingCues = new ArrayList();

        for (int i = 0; i < entries.size(); i++) {
            CuesWithTiming entry = (CuesWithTiming) entries.get(i);
            // The end is exclusive: with entries [0,5) and [3,10), time 4 matches both and time 5
            // only the second.
            if (timeUs >= entry.startTimeUs && timeUs < entry.endTimeUs) {
                matchingCues.add(entry);
            }
            // Later entries start even later, so none of them can match.
            if (timeUs < entry.startTimeUs) {
                break;
            }
        }

        ImmutableList sorted = ImmutableList.sortedCopyOf(CUES_DISPLAY_PRIORITY_COMPARATOR, matchingCues);
        ImmutableList.Builder builder = ImmutableList.builder();
        for (int i = 0; i < sorted.size(); i++) {
            CuesWithTiming entry = (CuesWithTiming) sorted.get(i);
            builder.addAll(entry.cues);
        }
        return builder.build();
    }

    @Override
    public final long getNextChangeTime(long timeUs) {
        long candidate = C.TIME_UNSET;
        ArrayList entries = this.entries;

        for (int i = 0; i < entries.size(); i++) {
            long startTime = ((CuesWithTiming) entries.get(i)).startTimeUs;
            long endTime = ((CuesWithTiming) entries.get(i)).endTimeUs;

            // Example: entries [0,5), [3,10), [12,15) at time 4 give min(5,10)=5, and the future
            // start 12 keeps 5; at time 11 both ends have passed and the answer is 12.
            if (timeUs < startTime) {
                candidate = candidate == C.TIME_UNSET ? startTime : Math.min(candidate, startTime);
                break;
            }

            if (timeUs < endTime) {
                candidate = candidate == C.TIME_UNSET ? endTime : Math.min(candidate, endTime);
            }
        }

        // With no later start or end, Long.MIN_VALUE is returned.
        return candidate == C.TIME_UNSET ? Long.MIN_VALUE : candidate;
    }

    @Override
    public final boolean addCue(CuesWithTiming cue, long currentTime) {
        Assertions.checkArgument(cue.startTimeUs != C.TIME_UNSET);
        Assertions.checkArgument(cue.durationUs != C.TIME_UNSET);

        // The result tells whether the new cue is already showing at currentTime.
        boolean isDisplayed = cue.startTimeUs <= currentTime && currentTime < cue.endTimeUs;
        ArrayList entries = this.entries;

        // Scans from the end and inserts after the last entry whose start is not later, so the
        // list stays sorted and equal starts keep insertion order.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (cue.startTimeUs >= ((CuesWithTiming) entries.get(i)).startTimeUs) {
                entries.add(i + 1, cue);
                return isDisplayed;
            }
        }

        entries.add(0, cue);
        return isDisplayed;
    }

    @Override
    public final void clear() {
        this.entries.clear();
    }

    @Override
    public final long getLastEndBefore(long timeUs) {
        ArrayList entries = this.entries;

        if (entries.isEmpty() || timeUs < ((CuesWithTiming) entries.get(0)).startTimeUs) {
            return C.TIME_UNSET;
        }

        // Example: [0,5) and [3,10) at time 7 give 5 from the ended first entry, then max(5,3)=5
        // from the started second.
        long lastEnd = ((CuesWithTiming) entries.get(0)).startTimeUs;

        for (int i = 0; i < entries.size(); i++) {
            long startTime = ((CuesWithTiming) entries.get(i)).startTimeUs;
            long endTime = ((CuesWithTiming) entries.get(i)).endTimeUs;

            if (endTime <= timeUs) {
                lastEnd = Math.max(lastEnd, endTime);
            } else if (startTime <= timeUs) {
                lastEnd = Math.max(lastEnd, startTime);
            } else {
                return lastEnd;
            }
        }

        return lastEnd;
    }

    @Override
    public final void discardCuesBefore(long timeUs) {
        int i = 0;
        while (true) {
            ArrayList entries = this.entries;
            if (i >= entries.size()) {
                return;
            }
            long startTime = ((CuesWithTiming) entries.get(i)).startTimeUs;

            // Removes only entries whose end lies strictly before timeUs, so one ending exactly at
            // timeUs stays; i-- offsets the increment so the entry shifted into slot i is not
            // skipped.
            if (timeUs > startTime && timeUs > ((CuesWithTiming) entries.get(i)).endTimeUs) {
                entries.remove(i);
                i--;
            } else if (timeUs < startTime) {
                return;
            }
            i++;
        }
    }
}
