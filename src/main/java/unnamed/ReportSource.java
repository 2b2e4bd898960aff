/*
 * Adds the Webshare side to a filed "webshare" report: the report JSON comes back with a
 * "webshare" object holding the stored user and whether a login is on hand.
 */
package unnamed;

import cz.bradevex.plugin.CardDecorator;

import org.json.JSONObject;

public final class ReportSource implements CardDecorator {
    public final WebshareSession session;

    public ReportSource(WebshareSession session) {
        this.session = session;
    }

    @Override
    public final String decorate(String reportJson, String detailId) {
        try {
            JSONObject report = reportJson == null || reportJson.isEmpty() ? new JSONObject() : new JSONObject(reportJson);
            return report.put("webshare", new JSONObject().put("user", session.secrets.get("wsuser")).put("connected", session.isLoggedIn()).put("detail", detailId)).toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
