/*
 * Stand-in for media3's DefaultTrackSelector audio channel-count predicate (a reference to a
 * private method of DefaultTrackSelector): only the constructor that DeviceListParser calls.
 */
package unnamed;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class SelectorCheck {
    public SelectorCheck(DefaultTrackSelector selector, DefaultTrackSelector.Parameters parameters) {
    }
}
