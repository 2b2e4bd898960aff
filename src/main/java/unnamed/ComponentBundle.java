/*
 * Holds a BaseMediaSource together with its ComponentState and ComponentController, all three
 * fixed at construction.
 */
package unnamed;

public final class ComponentBundle {
  public final BaseMediaSource host;
  public final ComponentState state;
  public final ComponentController controller;

  public ComponentBundle(BaseMediaSource host, ComponentState state, ComponentController controller) {
    this.host = host;
    this.state = state;
    this.controller = controller;
  }
}
