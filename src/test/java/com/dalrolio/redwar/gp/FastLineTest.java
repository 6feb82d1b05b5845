/*
 * Robolectric tests of GetFastLineHost. They run a local HTTPS line server and a port with nothing
 * listening, then read the host and number that the script callback receives.
 */
package com.dalrolio.redwar.gp;

import static org.junit.Assert.assertTrue;

import com.cocos.helper.RGAndroidCocosHelper;
import com.sun.net.httpserver.HttpsServer;

import java.net.ServerSocket;

import linehost.LineServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastLineTest {
    private static final String CALLBACK = "window.cb.js_findBestConnectIpCallback(\"android\",\"";
    private HttpsServer server;
    private String closed;

    @Before
    public void start() throws Exception {
        GameHost.start();
        server = LineServer.start(0, "stubs/linehost.p12");
        // Binding port 0 and closing the socket leaves a free port with nothing listening, used as
        // the line that never answers.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "localhost:" + socket.getLocalPort();
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void theLineThatAnswersIsTheFastOne() {
        String open = "localhost:" + server.getAddress().getPort();
        RGAndroidCocosHelper.GetFastLineHost("[\"https://" + open + "\",\"https://" + closed + "\"]");
        String script = GameHost.awaitScript(CALLBACK);
        // The answering line wins, with a number of digits as its second value.
        assertTrue(script, script.matches("window\\.cb\\.js_findBestConnectIpCallback\\(\"android\",\"" + open
                + "\",\"\\d+\"\\);"));
    }

    @Test
    public void withoutAnAnsweringLineTheFirstIsTakenAndBadTextGivesTheBackup() {
        RGAndroidCocosHelper.GetFastLineHost("[\"https://" + closed + "\",\"https://localhost:1\"]");
        // When no line answers, the first one listed is returned with -1.
        GameHost.awaitScript(CALLBACK + closed + "\",\"-1\");");
        RGAndroidCocosHelper.GetFastLineHost("not a list");
        // Text that is not a list still gives the closed host, now with 0.
        GameHost.awaitScript(CALLBACK + closed + "\",\"0\");");
    }
}
