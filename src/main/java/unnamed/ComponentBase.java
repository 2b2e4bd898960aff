/*
 * Abstract subtype of BaseComponent that adds nothing but a no-argument constructor.
 */
package unnamed;

public abstract class ComponentBase extends BaseComponent {
    public ComponentBase() {
    }
}
