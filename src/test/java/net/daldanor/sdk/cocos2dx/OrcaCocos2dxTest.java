/*
 * Checks the Cocos2d-x entry points of the SDK. Static OrcaCocos2dx calls configure the SDK, fetch
 * scene info, query scene status and creative type, and show a page. Showing a page opens this
 * package's Cocos2dxActivity from the game activity built in setUp. Each test gets its own local
 * server and sets the SDK up through configureWithScenes. It then acts on the page's web views,
 * its review path or its video path, and checks the server's log, the files under orcaDir() and
 * the activities started.
 */
package net.daldanor.sdk.cocos2dx;

import static jp.co.evvatec.dark.AndroidHost.unityMessages;
import static net.daldanor.sdk.OrcaHost.orcaDir;
import static net.daldanor.sdk.OrcaHost.started;
import static net.daldanor.sdk.OrcaHost.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import adserver.AdServer;

import net.daldanor.sdk.OrcaHost;
import net.daldanor.sdk.VideoEnabledWebView;
import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.review.WebDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrcaCocos2dxTest {

    private AdServer server;
    /**
     * This is the engine's Cocos2dxActivity from org.cocos2dx.lib, distinct from the page activity
     * of the same simple name in this package; pages are started from it.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = OrcaHost.start();
        game = Robolectric.buildActivity(org.cocos2dx.lib.Cocos2dxActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        OrcaHost.stop(server);
    }

    /**
     * configure takes the client id, then the app id. The first value given to getRecommendPage
     * goes out as level 5.
     */
    private static void configureWithScenes(String scenes) {
        OrcaCocos2dx.configure("orca-client", "orca-app");
        waitForAnswers("InitResponseHandler", 1);
        OrcaCocos2dx.getRecommendPage(scenes, "5", "1", "0");
        waitForAnswers("SceneInfoResponseHandler", 1);
    }

    /** Shows a scene from the game and opens the page that it starts. */
    private Cocos2dxActivity openPage(String scene) {
        // OrcaListener names the callback object. It is also sent as show's optional value and is
        // the target of the message onAction sends. The show answer is not awaited here, so tests
        // that read the show request wait for it themselves.
        OrcaCocos2dx.showRecommendPage(scene, "OrcaListener", 1);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Cocos2dxActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(Cocos2dxActivity.class, started).setup().get();
    }

    private static LinearLayout page(Cocos2dxActivity activity) {
        // The page is contentContainer's first child; customViewContainer holds full-screen video.
        return (LinearLayout) activity.contentContainer.getChildAt(0);
    }

    @Test
    public void configureAndGetRecommendPageCacheTheScenes() {
        // Gives 3 before configure. After it, top is cached and gives 1, while sale, never asked
        // for, gives 2.
        assertEquals(3, OrcaCocos2dx.checkRecommendPage("top"));
        configureWithScenes("top|result");

        assertEquals("orca-app", server.received("init").get(0).params.get("app"));
        Map<String, String> asked = server.received("sceneInfo").get(0).params;
        assertEquals("top|result", asked.get("scene"));
        assertEquals("5", asked.get("level"));
        assertEquals(1, OrcaCocos2dx.checkRecommendPage("top"));
        assertEquals(2, OrcaCocos2dx.checkRecommendPage("sale"));
    }

    @Test
    public void getCreativeTypeIs0BeforeConfigureOrForAnEmptyId() {
        // Gives 0 before configure and for an empty scene id. After configure, top's creative type
        // is 2 and result's is 1.
        assertEquals(0, OrcaCocos2dx.getCreativeType("top"));
        configureWithScenes("top|result");

        assertEquals(0, OrcaCocos2dx.getCreativeType(""));
        assertEquals(2, OrcaCocos2dx.getCreativeType("top"));
        assertEquals(1, OrcaCocos2dx.getCreativeType("result"));
    }

    @Test
    public void showRecommendPageOpensThePageOrTheMaintenanceDialog() {
        configureWithScenes("top");
        Cocos2dxActivity activity = openPage("top");
        waitForAnswers("ShowEventResponseHandler", 1);

        assertEquals("OrcaListener", server.received("show").get(0).params.get("optional"));
        LinearLayout page = page(activity);
        assertEquals(3, page.getChildCount());
        assertEquals("file://" + orcaDir() + "top_h", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.customViewContainer.getVisibility());

        // An unknown scene starts DialogActivity from the game instead of a page.
        OrcaCocos2dx.showRecommendPage("nosuch", "OrcaListener", 1);
        assertTrue(started(game, DialogActivity.class));
    }

    @Test
    public void leavingWithReview1AsksForTheReviewThenSendsTheRating() {
        configureWithScenes("top");
        Cocos2dxActivity activity = openPage("top");
        WebView header = (WebView) page(activity).getChildAt(0);

        // On top, which has a review, the close link is consumed and starts WebDialog for a result
        // instead of finishing at once.
        assertTrue(shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, "orca://close"));
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebDialog.class.getName(), asked.getComponent().getClassName());
        // The rating comes back as the double 4.0 under reviewPageResult and is sent as eval 4.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("reviewPageResult", 4.0));

        assertTrue(activity.isFinishing());
        waitForAnswers("EvaluationResponseHandler", 1);
        assertEquals("4", server.received("eval").get(0).params.get("eval"));
    }

    @Test
    public void leavingWithoutAReviewPageFileOrAfterTheReviewCloses() throws Exception {
        configureWithScenes("top");
        Cocos2dxActivity first = openPage("top");
        // Without top_r, back closes the page without asking for a review.
        new File(orcaDir() + "top_r").delete();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertFalse(started(first, WebDialog.class));

        // Restores an empty top_r and saves the review history. The second page is then closed
        // because of the history, not a missing file, and its close link is not consumed.
        new File(orcaDir() + "top_r").createNewFile();
        net.daldanor.sdk.OrcaCore.getInstance().saveReviewHistory();
        Cocos2dxActivity second = openPage("top");
        WebView header = (WebView) page(second).getChildAt(0);
        assertFalse(shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, "orca://close"));
        assertTrue(second.isFinishing());
        assertFalse(started(second, WebDialog.class));
    }

    @Test
    public void fullScreenVideoIsLeftByTheScriptOrBack() {
        configureWithScenes("result");
        Cocos2dxActivity activity = openPage("result");
        LinearLayout page = page(activity);
        WebView content = (WebView) page.getChildAt(page.getChildCount() - 1);
        WebChromeClient chrome = shadowOf(content).getWebChromeClient();
        boolean[] hidden = new boolean[1];
        WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;

        // Same full-screen flow as the core SDK test, with customViewContainer and
        // contentContainer in place of the top and bottom layouts.
        chrome.onShowCustomView(new View(activity), callback);
        assertEquals(View.VISIBLE, activity.customViewContainer.getVisibility());
        assertEquals(View.GONE, activity.contentContainer.getVisibility());
        ((VideoEnabledWebView.JavascriptInterface) shadowOf(content).getJavascriptInterface("JSI")).notifyVideoEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.contentContainer.getVisibility());

        chrome.onShowCustomView(new View(activity), callback);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.customViewContainer.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onActionTellsTheCallbackObjectAndCloses() {
        configureWithScenes("result");
        Cocos2dxActivity activity = openPage("result");

        // onAction sends OnOrcaFinishedRp(null) to the callback object given at show time and
        // finishes the page; unityMessages lists the messages sent.
        activity.onAction();
        assertEquals(List.of("OrcaListener.OnOrcaFinishedRp(null)"), unityMessages());
        assertTrue(activity.isFinishing());
    }
}
