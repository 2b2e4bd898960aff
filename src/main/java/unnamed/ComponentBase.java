/*
 * Abstract subtype of MpegAudioTables that adds nothing but a no-argument constructor.
 */
package unnamed;

public abstract class ComponentBase extends MpegAudioTables {
    public ComponentBase() {
    }
}
