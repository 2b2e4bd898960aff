// Stand-in for the plug-in host API (cz.bradevex.plugin), which the host supplies at run time: only the members the plug-in uses.
package cz.bradevex.plugin;

/** Registrations; each returns the Handle that ends it. */
public interface Registry {
    Handle sections(String json);
    /** The host runs a setting change or button as run(id, valueJson) and shows state(id, null). */
    Handle settings(String schemaJson, ActionRunner handler);
    Handle actions(String actionsJson, ActionRunner runner);
    Handle screens(String routePrefix, ScreenSource source);
    /** The host runs the step as run(id, null) and asks state(id, null) whether it is done. */
    Handle guideStep(String id, ActionRunner step);
    Handle decorate(CardDecorator decorator);
    Handle heroPanel(HeroPanel panel);
    Handle capabilities(String json);
    /** Each message on the channel arrives as ok(messageJson). */
    Handle messages(String channel, Reply listener);
    /** A filed report of the category is passed through decorate(reportJson, detailId). */
    Handle reports(String categoryJson, CardDecorator source);
}
