/*
 * Calls Orca's methods by name through OrcaHost.unity, which invokes the first declared method
 * with that name on the singleton. Each request is followed by waitForAnswers for its handler
 * before results are read. queryValue is printed before and after scene info arrives, and
 * launchScene is given the activity so that its shadow records what was opened. Server requests
 * are printed after the server has stopped.
 */
package examples;

import static jp.co.evvatec.dark.AndroidHost.app;
import static net.daldanor.sdk.OrcaHost.unity;
import static net.daldanor.sdk.OrcaHost.waitForAnswers;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import adserver.AdServer;

import net.daldanor.sdk.OrcaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Orca's start: with the ad-server stand-in running, Unity calls Orca's methods as a game does
 * (by name, through JNI, which ignores private). Prints what comes back and what the server
 * received. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class OrcaExample {

    @Test
    public void run() throws Exception {
        AdServer server = OrcaHost.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            unity("initialize", app(), "orca-client", "orca-app");
            waitForAnswers("InitResponseHandler", 1);
            // Read before any scene info request, to show the value an unloaded scene gives.
            System.out.println("queryValue(top) before scene info: " + unity("queryValue", "top"));

            // Despite its name, this call is followed by a wait for SceneInfoResponseHandler, so
            // it is what fetches scene info.
            unity("showRecommendPage", app(), "top|result", "12", "3400", "knight");
            waitForAnswers("SceneInfoResponseHandler", 1);
            System.out.println("queryValue(top): " + unity("queryValue", "top"));
            // "sale" is not in the requested "top|result", so this prints what an unknown scene
            // gives.
            System.out.println("queryValue(sale): " + unity("queryValue", "sale"));

            // The game activity is passed in, not the application, so the page it opens is
            // recorded on the game's shadow.
            unity("launchScene", game, "top", 1, "stage 3 clear", null);
            Intent page = shadowOf(game).getNextStartedActivity();
            System.out.println("launchScene(top) opened: " + page.getComponent().getClassName()
                    + " for scene " + page.getStringExtra("sceneId"));
            unity("sendVideoTracking", app(), 1, 15);
            // Waits for the tracking answer so that request is in the server's list.
            waitForAnswers("VideoTrackingResponseHandler", 1);
        } finally {
            OrcaHost.stop(server);
        }
        for (AdServer.Request request : server.received()) {
            // Prints each request through its own toString.
            System.out.println("server received: " + request);
        }
    }
}
