/*
 * Drives the plug-in through text commands given to run and checks the printed output and the
 * secrets the host keeps. The cases cover connecting and disconnecting the Webshare account, a
 * rejected password, taking over the host account's login, the guide step, and how player settings
 * are limited when read back. Login finishes in the background, so tests poll or await output
 * rather than reading one answer.
 */
package cz.bradevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The Webshare account in settings, the guide step and reports, against the Webshare stand-in. */
public class AccountJobTest extends HostTest {
    /**
     * The user prompt comes first; the next prompt is marked secret, and the password is typed
     * there. The login's outcome is not awaited here.
     */
    private void login(String password) throws Exception {
        assertTrue(run("press webshare.login").contains("tvapp.webshare.user"));
        assertTrue(run("answer {\"value\":\"viewer\"}").contains("\"secret\":true"));
        run("answer {\"value\":\"" + password + "\"}");
    }

    /** Presses the account item until its state holds text. */
    private String account(String text) throws Exception {
        // About 10 s of polling at 50 ms, since the account state shows only once the background
        // login has finished.
        for (int i = 0; i < 200; i++) {
            String out = run("press webshare.account");
            if (out.contains(text)) return out;
            Thread.sleep(50);
        }
        fail("account never showed " + text);
        // Never reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    @Test
    public void connectShowsTheAccountAndDisconnectClearsIt() throws Exception {
        login("matrix");
        account("{\"user\":\"viewer\",\"connected\":true,\"vip\":true,\"vipUntil\":\"2027-06-30 23:59:59\"}");
        assertEquals("matrix", session.host.secretValues.get("wspass"));
        // A connection stores both the password and a non-empty token.
        assertFalse(session.host.secretValues.get("token").isEmpty());
        assertTrue(run("report start").contains("\"webshare\":{\"user\":\"viewer\",\"connected\":true,\"detail\":\"start\"}"));

        assertTrue(run("press webshare.logout").contains("{\"user\":\"\",\"connected\":false,\"vip\":false}"));
        assertTrue(session.host.secretValues.isEmpty());
        // A report keeps its own fields and adds a "webshare" object whose "detail" is the report
        // kind.
        assertTrue(run("report picture {\"note\":\"x\"}").contains("{\"note\":\"x\",\"webshare\":{\"user\":\"\",\"connected\":false,\"detail\":\"picture\"}}"));
    }

    @Test
    public void aWrongPasswordStoresNothing() throws Exception {
        login("wrong");
        await("toast: addon.35845");
        assertTrue(session.host.secretValues.isEmpty());
        assertTrue(run("report start").contains("{\"user\":\"\",\"connected\":false,"));
        assertTrue(run("press webshare.account").contains("\"connected\":false"));
    }

    @Test
    public void theAccountLoginIsTakenOverOrDeclined() throws Exception {
        // Login secrets already held by the host account make login first offer to take them over.
        session.host.accountSecrets = "{\"wsuser\":\"viewer\",\"wspass\":\"matrix\"}";
        assertTrue(run("press webshare.login").contains("dialog confirm: {\"title\":\"tvapp.webshare.takeoverTitle\""));
        assertTrue(run("answer {\"id\":\"no\"}").contains("tvapp.webshare.user"));
        run("cancel");
        assertTrue(session.host.secretValues.isEmpty());

        run("press webshare.login");
        run("answer {\"id\":\"yes\"}");
        assertEquals("viewer", session.host.secretValues.get("wsuser"));
        account("\"vip\":true");
    }

    @Test
    public void theGuideStepReportsOnlyAMadeConnection() throws Exception {
        assertTrue(run("guide").contains("tvapp.webshare.user"));
        run("cancel");
        // A cancelled guide step must print no guideStep update, even after 200 ms.
        run("wait 200");
        assertFalse(printed.toString().contains("update guideStep"));

        run("guide");
        run("answer {\"value\":\"viewer\"}");
        run("answer {\"value\":\"matrix\"}");
        await("update guideStep webshare: {\"done\":true}");
    }

    @Test
    public void playerSettingsArePushedAndReadBackWithinTheirRules() throws Exception {
        String set = run("set tvSubtitleSize 120");
        assertTrue(set.contains("push player_prefs player_prefs/user: {\"tvSubtitleSize\":120}"));
        assertTrue(set.contains("setting tvSubtitleSize: {\"value\":120}"));
        // Values outside the rules are replaced: 900 becomes 200, an unknown mode becomes
        // "direct", and a string "true" for a boolean setting reads back false.
        assertTrue(run("set tvSubtitleSize 900").contains("{\"value\":200}"));
        assertTrue(run("set tvPlayback \"server\"").contains("{\"value\":\"server\"}"));
        assertTrue(run("set tvPlayback \"bogus\"").contains("{\"value\":\"direct\"}"));
        assertTrue(run("set tvRefreshRate \"true\"").contains("{\"value\":false}"));
    }
}
