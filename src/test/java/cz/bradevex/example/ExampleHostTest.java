/*
 * Starts the plug-in's Entry on an ExampleHost whose output is discarded, then checks every
 * registration it makes, in order, by kind and key. It then stops the entry and checks that each
 * registration is closed, that the entry keeps no handles and that no entity has observers left.
 */
package cz.bradevex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.bradevex.plugin.webshare.Entry;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Entry starts through the example host: every registration reaches its registry, and stop closes them all. */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {
    @Test
    public void startRegistersEverythingAndStopClosesIt() throws Exception {
        ExampleHost host = new ExampleHost(RuntimeEnvironment.getApplication(), new PrintStream(OutputStream.nullOutputStream()));
        Entry entry = new Entry();
        entry.start(host);
        // Idling the Robolectric main looper runs the work posted during start, so registrations
        // made from the looper are recorded before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> registered = new ArrayList<>();
        // A registration with an empty key leaves a trailing space, which trim removes, giving
        // entries such as plain sections.
        for (ExampleHost.Registration r : host.registrations) registered.add((r.kind + " " + r.key).trim());
        // assertEquals on lists also compares order, so a new or reordered registration means
        // changing this list.
        assertEquals(Arrays.asList("sections", "settings", "actions", "screens section/mytv", "screens section/mycinema",
                "screens plugin/webshare/channel/", "screens remote/", "guideStep webshare", "decorate", "heroPanel",
                "capabilities", "messages player.v1", "reports"), registered);
        assertTrue(host.find("capabilities", null).text.contains("player.v1"));
        assertTrue(host.find("reports", null).text.contains("report.detail.playback."));

        entry.stop();
        // The looper is idled again so that anything stop posts has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        for (ExampleHost.Registration r : host.registrations) assertTrue(r.kind + " " + r.key + " open", r.closed);
        assertTrue(entry.handles.isEmpty());
        // An entity may keep its key in observers; only its list of observers must be empty.
        for (String entity : host.observers.keySet()) assertEquals("observers of " + entity, 0, host.observers.get(entity).size());
    }
}
