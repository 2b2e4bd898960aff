// Stand-in for newer media3's AudioOutputProvider (the AudioSink's output provider); media3 1.8.0
// has no such type, and no file calls a member of it.
package unnamed;

public interface AudioOutputProvider {
}
