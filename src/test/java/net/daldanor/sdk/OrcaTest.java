/*
 * Drives the SDK end to end under Robolectric. Each test starts a local ad server and calls the
 * SDK through the unity helper, or directly on its handlers and activities. It then checks the
 * requests the server logged, the files written under orcaDir(), the values in SdkPrefs and the
 * activities started. Most tests go in the same order: initialize, fetch scene info, launch a
 * scene, then build the started Orca activity from its intent and act on its web views. After each
 * step that sends a request, waitForAnswers blocks until the named handler has taken its answer,
 * and only then does the test read state.
 */
package net.daldanor.sdk;

import static jp.co.evvatec.dark.AndroidHost.app;
import static net.daldanor.sdk.OrcaHost.orcaDir;
import static net.daldanor.sdk.OrcaHost.started;
import static net.daldanor.sdk.OrcaHost.unity;
import static net.daldanor.sdk.OrcaHost.waitForAnswers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import adserver.AdServer;

import net.daldanor.sdk.common.DialogActivity;
import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrcaTest {

    /**
     * A fresh server is created in setUp and stopped in tearDown, so its received() lists hold
     * just this test's requests.
     */
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = OrcaHost.start();
    }

    @After
    public void tearDown() {
        OrcaHost.stop(server);
    }

    /**
     * Sends initialize with client orca-client and the given app id, then waits for one
     * InitResponseHandler answer. The counts given to waitForAnswers rise across a test (1, 2, 3),
     * so a second call to this helper needs its own wait for 2.
     */
    private static void initialize(String app) {
        unity("initialize", app(), "orca-client", app);
        waitForAnswers("InitResponseHandler", 1);
    }

    @Test
    public void initializeEnablesTheSdk() {
        initialize("orca-app");

        // SDK_ENABLED is a static flag, read only after the init answer was handled.
        assertTrue(Constants.SDK_ENABLED);
        // get(0) is the first init request this server saw, with its form parameters as AdServer
        // decoded them.
        Map<String, String> init = server.received("init").get(0).params;
        assertEquals("orca-client", init.get("client"));
        assertEquals("orca-app", init.get("app"));
        assertTrue(init.get("xuniq").startsWith("orca-"));
        assertEquals(32, init.get("tses").length());
        assertEquals("2", init.get("platform"));
        assertEquals("1.3.0", init.get("sdkver"));
    }

    private static String read(String path) throws Exception {
        // Reads the whole file as UTF-8, to check the pages the SDK wrote.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Initializes with the scenes asked for, as a game does on its title screen. */
    private static void initializeWithScenes(String scenes) {
        initialize("orca-app");
        // The scene list is pipe-separated, as in sale|top, and knight goes out as the sceneInfo
        // request's chara.
        unity("showRecommendPage", app(), scenes, "10", "200", "knight");
        waitForAnswers("SceneInfoResponseHandler", 1);
    }

    private static Activity game() {
        // A plain Activity run through its lifecycle; Robolectric records the intents it starts,
        // which openPageController reads back.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Launches a scene from the game and opens the Orca page that it starts. */
    private Orca openPage(String scene) {
        return openPageController(scene).get();
    }

    /**
     * Returns the controller rather than the activity, so callers can also drive pause and resume.
     */
    private ActivityController<Orca> openPageController(String scene) {
        Activity game = game();
        unity("launchScene", game, scene, 1, "bonus item", null);
        // Waits for as many show answers as the server has logged show requests, so the page opens
        // only after this launch's answer was handled, however many launches came before.
        waitForAnswers("ShowEventResponseHandler", server.received("show").size());
        // getNextStartedActivity removes the intent it returns, so a later launch from the same
        // game sees only its own intent.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Orca.class.getName(), started.getComponent().getClassName());
        // Building from the started intent gives Orca the extras the SDK put there; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(Orca.class, started).setup();
    }

    private static LinearLayout page(Orca orca) {
        // The page is the first child of the bottom layout, and its children are the scene's web
        // views in order.
        return (LinearLayout) Orca.getBottomLayout(orca).getChildAt(0);
    }

    private static WebView contentView(Orca orca) {
        LinearLayout page = page(orca);
        // The content view is taken as the last child because a scene without a _v page has two
        // children instead of three.
        return (WebView) page.getChildAt(page.getChildCount() - 1);
    }

    @Test
    public void resolvesXuniqFromTheSharedFileElseTheStoredOne() throws Exception {
        // Seeds a stored xuniq and an old_h file in the Orca folder. The first init must reuse the
        // stored id and delete old_h.
        FileUtils.writeBytes(orcaDir() + "__ORCA_XUNIQ__", "orca-stored".getBytes());
        FileUtils.writeBytes(orcaDir() + "old_h", "old header".getBytes());
        initialize("orca-app");
        assertEquals("orca-stored", server.received("init").get(0).params.get("xuniq"));
        assertFalse(new File(orcaDir() + "old_h").exists());

        // A shared id file under the package's folder on external storage holds a comma list, and
        // its last token wins. For example, 1, 2, fox-id gives xuniq fox-id ahead of the stored
        // orca-stored.
        String shared = android.os.Environment.getExternalStorageDirectory() + "/" + app().getPackageName() + "/__FOX_XUNIQ__";
        FileUtils.writeBytes(shared, "1, 2, fox-id".getBytes());
        initialize("orca-app");
        waitForAnswers("InitResponseHandler", 2);
        assertEquals("fox-id", server.received("init").get(1).params.get("xuniq"));

        // An empty shared file reads as an empty token. The file is then deleted and the meta-data
        // key shown is set to 7, and the third init must still send fox-id.
        FileUtils.writeBytes(shared, new byte[0]);
        assertEquals("", FileUtils.readLastToken(shared));
        new File(shared).delete();
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putInt("APPADFORCE_APP_ID", 7);
        initialize("orca-app");
        waitForAnswers("InitResponseHandler", 3);
        assertEquals("fox-id", server.received("init").get(2).params.get("xuniq"));
    }

    @Test
    public void emptyIdsAreRefused() {
        // An empty client id or an empty app id is refused before any request, so the server logs
        // nothing.
        unity("initialize", app(), "", "orca-app");
        unity("initialize", app(), "orca-client", "");

        assertFalse(Constants.SDK_ENABLED);
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void anNgOrIncompleteInitAnswerLeavesTheSdkOff() {
        // The server answers NG unless its data maps the app to orca-client; unknown-app is
        // expected to get that NG.
        initialize("unknown-app");
        assertFalse(Constants.SDK_ENABLED);

        // An OK answer without a result object must not enable the SDK either. The handler is
        // called directly, so no request is needed.
        new InitResponseHandler(OrcaCore.getInstance(), app(), false).onSuccess(200, null,
                "{\"status\":\"OK\",\"errorCode\":\"0\"}".getBytes());
        assertFalse(Constants.SDK_ENABLED);
    }

    @Test
    public void aBlackListedDeviceLeavesTheSdkOff() {
        // Sets a device model that the init answer's blacks list is expected to match, so the SDK
        // stays off even though orca-app is otherwise accepted.
        ShadowBuild.setModel("BlockedPhone");
        initialize("orca-app");

        assertFalse(Constants.SDK_ENABLED);
    }

    @Test
    public void adVersion0ClearsTheAdvertisingId() {
        // Gives the device an advertising id, which is sent as a 36-character adid and also stored
        // in SdkPrefs.
        jp.co.evvatec.dark.AndroidHost.installPlayServices();
        initialize("orca-app");
        String adid = server.received("init").get(0).params.get("adid");
        assertEquals(36, adid.length());
        assertEquals(adid, SdkPrefs.getString("adid", ""));

        // Initializing as no-adid-app must clear the stored adid to an empty string and store
        // adiddis as 1.
        initialize("no-adid-app");
        waitForAnswers("InitResponseHandler", 2);
        assertEquals("", SdkPrefs.getString("adid", null));
        assertEquals("1", SdkPrefs.getString("adiddis", null));
    }

    @Test
    public void sceneStatusesCacheTheScenesAndWriteTheirPages() throws Exception {
        // queryValue gives 3 before initialize and 2 after it for a scene not yet cached. It gives
        // 1 once a sceneInfo answer has cached the scene, while unknown, which the server leaves
        // out of its answer, stays at 2.
        assertEquals(3, unity("queryValue", "top"));
        initialize("orca-app");
        assertEquals(2, unity("queryValue", "top"));

        // All three scenes go out in one sceneInfo request, pipe-separated as given.
        unity("showRecommendPage", app(), "top|result|unknown", "10", "200", "knight");
        waitForAnswers("SceneInfoResponseHandler", 1);

        Map<String, String> asked = server.received("sceneInfo").get(0).params;
        assertEquals("top|result|unknown", asked.get("scene"));
        assertEquals("knight", asked.get("chara"));
        assertEquals(1, unity("queryValue", "top"));
        assertEquals(1, unity("queryValue", "result"));
        assertEquals(2, unity("queryValue", "unknown"));
        // Each cached scene gets files named scene_h, scene_v and scene_r holding the decoded
        // pages; result gets a review file but no _v file.
        assertTrue(read(orcaDir() + "top_h").contains("orca://close"));
        assertTrue(read(orcaDir() + "top_v").contains("banner"));
        assertTrue(read(orcaDir() + "top_r").contains("orca://review?rate=5"));
        assertTrue(new File(orcaDir() + "result_r").exists());
        assertFalse(new File(orcaDir() + "result_v").exists());
    }

    @Test
    public void onlyScenesNotCachedOrExpiredAreAskedAgain() {
        // sale is not in the answer and stays at 2. Asking for sale|top again sends only sale,
        // because top is cached and not expired.
        initializeWithScenes("sale|top");
        assertEquals(2, unity("queryValue", "sale"));

        unity("showRecommendPage", app(), "sale|top", "11", "210", "knight");
        waitForAnswers("SceneInfoResponseHandler", 2);
        assertEquals("sale", server.received("sceneInfo").get(1).params.get("scene"));
    }

    @Test
    public void aSceneNameThatLeavesTheOrcaFolderIsRefused() throws Exception {
        initialize("orca-app");
        OrcaCore core = OrcaCore.getInstance();
        // Sets the scene list directly, so the handler treats evil as an asked scene without a
        // request.
        core.sceneList = "evil|top";
        // One template is filled twice: the answer keys are evil and top, but evil's scene field
        // is ../evil, whose _h file would resolve to evil_h in the Orca folder's parent.
        String scene = "{\"app\":\"orca-app\",\"scene\":\"%s\",\"rp\":\"r\",\"creative\":\"1\",\"video\":\"\","
                + "\"site\":\"s\",\"hcontents\":\"header\",\"vcontents\":\"\",\"scontents\":\"\",\"review\":\"0\","
                + "\"rcontents\":\"\",\"expire\":\"\",\"visited\":\"0\"}";
        String answer = "{\"status\":\"OK\",\"errorCode\":\"0\",\"errorMessage\":\"\",\"result\":{\"evil\":"
                + String.format(scene, "../evil") + ",\"top\":" + String.format(scene, "top") + "}}";
        // Fed straight to the handler. The evil_h file checked below must not appear, while top
        // from the same answer is still written.
        new SceneInfoResponseHandler(core, app(), false).onSuccess(200, null, answer.getBytes());

        assertFalse(new File(new File(orcaDir()).getParent(), "evil_h").exists());
        assertTrue(new File(orcaDir() + "top_h").exists());
    }

    @Test
    public void launchSceneSendsShowAndOpensThePage() {
        initializeWithScenes("top");
        Orca orca = openPage("top");

        Map<String, String> show = server.received("show").get(0).params;
        assertEquals("top", show.get("scene"));
        // rp and creative come from the cached top scene; scomp is 1 here, against 99 for an
        // unknown scene.
        assertEquals("rp-top-01", show.get("rp"));
        assertEquals("2", show.get("creative"));
        assertEquals("1", show.get("scomp"));
        // The server decodes the form once, so bonus+item means the SDK URL-encoded bonus item
        // itself before the form encoding.
        assertEquals("bonus+item", show.get("optional"));
        LinearLayout page = page(orca);
        // top has three views: the header from top_h, the _v page from top_v, and the content as a
        // data:text/html URL.
        assertEquals(3, page.getChildCount());
        assertEquals("file://" + orcaDir() + "top_h", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        assertEquals("file://" + orcaDir() + "top_v", shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
        assertTrue(shadowOf(contentView(orca)).getLastLoadedUrl().startsWith("data:text/html"));
        // The top layout, which holds full-screen video, starts hidden.
        assertEquals(View.GONE, Orca.getTopLayout(orca).getVisibility());
    }

    @Test
    public void anUnknownSceneOrMissingHeaderShowsTheMaintenanceDialog() throws Exception {
        initializeWithScenes("top");
        Activity game = game();
        unity("launchScene", game, "nosuch", 1, "", null);
        // An unknown scene still sends show, answered by DefaultResponseHandler with rp xxxxx and
        // scomp 99. It opens DialogActivity instead of Orca.
        waitForAnswers("DefaultResponseHandler", 1);
        Map<String, String> show = server.received("show").get(0).params;
        assertEquals("xxxxx", show.get("rp"));
        assertEquals("99", show.get("scomp"));
        assertEquals(DialogActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // top is still cached but its header file is gone, so launching it also falls back to the
        // dialog; no wait is needed since only the started activity is checked.
        new File(orcaDir() + "top_h").delete();
        unity("launchScene", game, "top", 1, "", null);
        assertEquals(DialogActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMaintenanceDialogClosesOnOkOrBack() {
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\u73fe\u5728\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u4e2d\u3067\u3059\u3002", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog runs a button's click through a handler message, so the main looper is idled
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());

        DialogActivity other = Robolectric.buildActivity(DialogActivity.class).setup().get();
        // Back on a second instance finishes it without pressing any button.
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void theStayTimeIsSentInSecondsOnLeaving() {
        initializeWithScenes("result");
        ActivityController<Orca> page = openPageController("result");
        Orca orca = page.get();
        // Backdates the stay start to 2000 ms ago before pause. After pause, 3000 ms are added to
        // the stored total, so leaving reports 5 seconds as info 5 with event 3.
        SdkPrefs.putLong("eventinfo", System.currentTimeMillis() - 2000);
        page.pause();
        SdkPrefs.putLong("eventinfo_value", SdkPrefs.getLong("eventinfo_value", 0) + 3000);
        page.resume();

        // result has no review, so back finishes at once and sends the event, which
        // FallbackResponseHandler answers.
        orca.onBackPressed();
        assertTrue(orca.isFinishing());
        waitForAnswers("FallbackResponseHandler", 1);
        Map<String, String> event = server.received("event").get(0).params;
        assertEquals("result", event.get("scene"));
        assertEquals("3", event.get("event"));
        assertEquals("5", event.get("info"));
    }

    @Test
    public void leavingWithReview1AsksForTheReviewAndSendsTheRating() throws Exception {
        initializeWithScenes("top");
        Orca orca = openPage("top");
        // top has review 1 and no review history yet, so back starts WebDialog for a result
        // instead of finishing.
        orca.onBackPressed();
        Intent asked = shadowOf(orca).getNextStartedActivityForResult().intent;
        assertEquals(WebDialog.class.getName(), asked.getComponent().getClassName());

        WebDialog dialog = Robolectric.buildActivity(WebDialog.class, asked).setup().get();
        WebView review = (WebView) shadowOf(dialog).getContentView();
        assertEquals("file://" + orcaDir() + "top_r", shadowOf(review).getLastLoadedUrl());
        // The rate link is consumed and returns true. It sets RESULT_OK and writes a line
        // containing top,site-top,2, to the review history file.
        assertTrue(shadowOf(review).getWebViewClient().shouldOverrideUrlLoading(review, "orca://review?rate=5"));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(read(SessionHolder.getReviewHistoryPath()).contains("top,site-top,2,"));

        // Hands the dialog's result intent back to the page, which then finishes and sends eval 5.
        shadowOf(orca).receiveResult(asked, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertTrue(orca.isFinishing());
        waitForAnswers("EvaluationResponseHandler", 1);
        assertEquals("5", server.received("eval").get(0).params.get("eval"));
    }

    @Test
    public void backOnTheReviewPageCancels() {
        initializeWithScenes("top");
        Orca orca = openPage("top");
        orca.onBackPressed();
        Intent asked = shadowOf(orca).getNextStartedActivityForResult().intent;
        WebDialog dialog = Robolectric.buildActivity(WebDialog.class, asked).setup().get();

        // Back in the dialog gives RESULT_CANCELED; the page still closes, but no eval is sent.
        dialog.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        shadowOf(orca).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(orca.isFinishing());
        assertTrue(server.received("eval").isEmpty());
    }

    @Test
    public void leavingAfterTheReviewWasSentCloses() throws Exception {
        initializeWithScenes("top");
        // Calls showRecommendPage and saveReviewHistory directly, so top counts as already
        // reviewed when the page opens.
        OrcaCore.getInstance().showRecommendPage(app(), "top", 1, "");
        OrcaCore.getInstance().saveReviewHistory();

        Orca orca = openPage("top");
        WebView header = (WebView) page(orca).getChildAt(0);
        // On the reviewed page the close link is not consumed and returns false, yet the page
        // finishes and no WebDialog starts.
        assertFalse(shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, "orca://close"));
        assertTrue(orca.isFinishing());
        assertFalse(started(orca, WebDialog.class));
    }

    @Test
    public void theCloseLinkClosesAPageWithoutReview() {
        initializeWithScenes("result");
        Orca orca = openPage("result");
        WebView header = (WebView) page(orca).getChildAt(0);

        // Here the close link is consumed and returns true. result has no _v page, so the page has
        // only two views.
        assertTrue(shadowOf(header).getWebViewClient().shouldOverrideUrlLoading(header, "orca://close"));
        assertTrue(orca.isFinishing());
        assertEquals(2, page(orca).getChildCount());
    }

    @Test
    public void fullScreenVideoIsLeftByTheScriptOrBack() {
        initializeWithScenes("result");
        Orca orca = openPage("result");
        WebView content = contentView(orca);
        WebChromeClient chrome = shadowOf(content).getWebChromeClient();
        boolean[] hidden = new boolean[1];
        // Records whether the SDK called back to end the custom view.
        WebChromeClient.CustomViewCallback callback = () -> hidden[0] = true;

        View video = new View(orca);
        // Entering full screen shows the top layout and hides the page.
        chrome.onShowCustomView(video, callback);
        assertEquals(View.VISIBLE, Orca.getTopLayout(orca).getVisibility());
        assertEquals(View.GONE, Orca.getBottomLayout(orca).getVisibility());
        ((VideoEnabledWebView.JavascriptInterface) shadowOf(content).getJavascriptInterface("JSI")).notifyVideoEnd();
        // Idling the main looper lets the script's notifyVideoEnd finish before the callback and
        // layouts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden[0]);
        // Ending the video empties the top layout and shows the page again.
        assertEquals(0, Orca.getTopLayout(orca).getChildCount());
        assertEquals(View.VISIBLE, Orca.getBottomLayout(orca).getVisibility());

        chrome.onShowCustomView(new View(orca), callback);
        // In full screen, the first back only leaves the video, and the second back finishes the
        // page.
        orca.onBackPressed();
        assertFalse(orca.isFinishing());
        assertEquals(View.GONE, Orca.getTopLayout(orca).getVisibility());
        orca.onBackPressed();
        assertTrue(orca.isFinishing());
    }

    @Test
    public void sendVideoTrackingSendsVTrackOnlyWithANetwork() {
        initializeWithScenes("top");
        // Opening top makes it the current scene, which vTrack reports along with its video,
        // video-top.
        openPage("top");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the first call sends nothing. The network is restored before the
        // second call, so exactly one vTrack arrives, with ttype 2 and ttime 30.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        unity("sendVideoTracking", app(), 1, 15);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        unity("sendVideoTracking", app(), 2, 30);
        waitForAnswers("VideoTrackingResponseHandler", 1);

        assertEquals(1, server.received("vTrack").size());
        Map<String, String> track = server.received("vTrack").get(0).params;
        assertEquals("top", track.get("scene"));
        assertEquals("video-top", track.get("video"));
        assertEquals("2", track.get("ttype"));
        assertEquals("30", track.get("ttime"));
    }

    @Test
    public void onlyAnOkShowAnswerStartsTheStayTime() {
        ShowEventResponseHandler handler = new ShowEventResponseHandler(OrcaCore.getInstance(), app(), false);
        // No initialize runs in this test, so SdkPrefs is set up by hand before the handler writes
        // to it.
        SdkPrefs.init(app());
        // An NG status, an OK with a nonzero errorCode, and a body that is not JSON must each
        // leave eventinfo at 0. Only OK with errorCode 0 stores a start time.
        handler.onSuccess(200, null, "{\"status\":\"NG\",\"errorCode\":\"1\",\"errorMessage\":\"no\"}".getBytes());
        handler.onSuccess(200, null, "{\"status\":\"OK\",\"errorCode\":\"3\",\"errorMessage\":\"\"}".getBytes());
        handler.onSuccess(200, null, "not json".getBytes());
        assertEquals(0, SdkPrefs.getLong("eventinfo", 0));

        handler.onSuccess(200, null, "{\"status\":\"OK\",\"errorCode\":\"0\",\"errorMessage\":\"\"}".getBytes());
        assertTrue(SdkPrefs.getLong("eventinfo", 0) > 0);
    }
}
