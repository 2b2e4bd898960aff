// Stand-in for the configuration object that newer media3 passes to AudioSink.configure; media3
// 1.8.0 has no such class, and no file reads a member of it.
package unnamed;

public final class AudioSinkConfig {
}
