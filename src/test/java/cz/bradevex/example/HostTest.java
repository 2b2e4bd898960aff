package cz.bradevex.example;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of a job: the example host with its stand-in servers and the plug-in started as Main starts them, driven by typed commands. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected final Main.Session session = new Main.Session();
    private int mark;

    @Before
    public void startHost() throws Exception {
        session.start(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @After
    public void stopHost() throws Exception {
        session.command("stop");
    }

    /** Runs a command as typed at the example host (an answer once a dialog is open); returns what it printed. */
    protected String run(String line) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; line.matches("answer.*|cancel") && session.host.dialog == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            session.tick();
        }
        if (line.matches("answer.*|cancel") && session.host.dialog == null) fail("no dialog open for " + line + "\n" + since(mark));
        mark = printed.size();
        session.command(line);
        return since(mark);
    }

    /** Lets the main looper run until what was printed since the last command holds text (20 s at most); returns it. */
    protected String await(String text) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            session.tick();
            String out = since(mark);
            if (out.contains(text)) return out;
        }
        fail("not printed: " + text + "\n" + since(mark));
        return null;
    }

    /** Lets the playing title run until its position passes ms (20 s at most). */
    protected void playUntil(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; session.entry.mediaLoader.player.getPosition() <= ms; Thread.sleep(20)) {
            assertTrue("the player never reached " + ms + "\n" + since(0), System.currentTimeMillis() < end);
            session.tick();
        }
    }

    protected String since(int from) {
        byte[] bytes = printed.toByteArray();
        return new String(bytes, from, bytes.length - from, StandardCharsets.UTF_8);
    }
}
