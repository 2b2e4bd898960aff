// Stand-in for media3's DeleteTextSpan (package-private in androidx.media3.extractor.text.ttml): marks text to
// delete from a cue.
package unnamed;

public class IgnoredSpan {
}
