/*
 * Runs under Robolectric and drives the cocos2d-x plug-in's static methods the way native game
 * code would. A fresh SDK state and ad server come from OrcaHost. Each asynchronous request is
 * followed by waitForAnswers before its results are read. Started activities are taken from the
 * game activity's shadow, and the server's received requests are printed only after it has
 * stopped.
 */
package examples;

import static net.daldanor.sdk.OrcaHost.waitForAnswers;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import adserver.AdServer;

import net.daldanor.sdk.OrcaHost;
import net.daldanor.sdk.cocos2dx.OrcaCocos2dx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * OrcaCocos2dx's start: a cocos2d-x game's activity runs, and its native code calls the plug-in's
 * static methods against the ad-server stand-in. Prints what comes back. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class OrcaCocos2dxExample {

    /** The game's activity, built on the engine's. */
    public static class GameActivity extends org.cocos2dx.lib.Cocos2dxActivity {
    }

    /**
     * A JUnit test only so the runner can host it. It prints results and asserts nothing.
     */
    @Test
    public void run() throws Exception {
        AdServer server = OrcaHost.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        try {
            OrcaCocos2dx.configure("orca-client", "orca-app");
            // The SDK answers on its own thread, so this blocks until InitResponseHandler logs its
            // first onFinish.
            waitForAnswers("InitResponseHandler", 1);
            // The pipe-joined string names both scenes that are queried below.
            OrcaCocos2dx.getRecommendPage("top|result", "7", "2", "1");
            waitForAnswers("SceneInfoResponseHandler", 1);
            System.out.println("checkRecommendPage(top): " + OrcaCocos2dx.checkRecommendPage("top"));
            System.out.println("getCreativeType(top): " + OrcaCocos2dx.getCreativeType("top"));
            System.out.println("getCreativeType(result): " + OrcaCocos2dx.getCreativeType("result"));

            OrcaCocos2dx.showRecommendPage("top", "OrcaListener", 1);
            // getNextStartedActivity removes the intent it returns, so the next call sees only
            // later starts.
            Intent page = shadowOf(game).getNextStartedActivity();
            System.out.println("showRecommendPage(top) opened: " + page.getComponent().getClassName()
                    + " for scene " + page.getStringExtra("sceneId"));
            // Shows what the plug-in opens for a scene id that scene info never named.
            OrcaCocos2dx.showRecommendPage("nosuch", "OrcaListener", 1);
            System.out.println("showRecommendPage(nosuch) opened: "
                    + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // stop first lets pending requests finish, so none leaks into the next test.
            OrcaHost.stop(server);
        }
        // Read after stopping, so the list holds every request this run sent.
        for (AdServer.Request request : server.received()) {
            System.out.println("server received: " + request.endpoint + " scene=" + request.params.get("scene"));
        }
    }
}
