/*
 * Robolectric tests of PushActivity's push messaging. They cover the service chosen at launch (GCM
 * when Play services is installed, ADM on an Amazon-made device, UNKNOWN otherwise), the results
 * reported to the Unity game object "Game", and the stored registration id and its app version.
 * They also cover the activity's meta-data, gzip decoding, and how incoming GCM and ADM pushes
 * become notification 1. Asynchronous work is awaited through AndroidHost.waitFor, which runs the
 * main looper and started services and checks the messages logged under the "Unity" tag.
 */
package jp.co.evvatec.dark;

import static jp.co.evvatec.dark.AndroidHost.app;
import static jp.co.evvatec.dark.AndroidHost.installPlayServices;
import static jp.co.evvatec.dark.AndroidHost.unityMessages;
import static jp.co.evvatec.dark.AndroidHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingEventListener;
import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingManager;
import jp.co.evvatec.dark.messaging.xadpushnotification.adm.ADMManager;
import jp.co.evvatec.dark.messaging.xadpushnotification.adm.ADMMessageHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /**
     * These match the "object.method(arg)" form of a Unity message, with "Game" as the object name
     * passed to initMessaging.
     */
    private static final String REGISTERED = "Game.OnRegisterSucceedFromNative()";
    private static final String REGISTER_FAILED = "Game.OnRegisterFailedFromNative()";
    private static final String UNREGISTERED = "Game.OnUnRegisterSucceedFromNative()";

    /**
     * A new folder for each test, removed once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * setup runs create, start and resume, so work done at launch has already happened when this
     * returns.
     */
    private static PushActivity launch() {
        return Robolectric.buildActivity(PushActivity.class).setup().get();
    }

    /**
     * The manager is a private field of the activity, so it is read by reflection.
     */
    private static MessagingManager.MessagingServices serviceOf(PushActivity activity) {
        MessagingManager manager = ReflectionHelpers.getField(activity, "messagingManager");
        return manager.getServiceType();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Blocks until the expected result reaches Unity. It fails after ten seconds, so a call that
     * never reports also fails the test.
     */
    private static void enable(PushActivity activity, boolean enable, String expected) {
        activity.setEnableForMessaging(enable);
        waitFor(() -> unityMessages().contains(expected));
    }

    /**
     * The notification is posted before launch, so its absence afterwards shows that launching
     * cancels id 1.
     */
    @Test
    public void picksGcmWherePlayServicesIsInstalledAndClearsNotification1() {
        installPlayServices();
        notifications().notify(1, new Notification());

        PushActivity activity = launch();

        assertEquals(MessagingManager.MessagingServices.GOOGLE_GCM, serviceOf(activity));
        assertTrue(activity.isAvailableMessaging());
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    /**
     * Play services is also installed, so getting ADM shows that ADM is checked before GCM on this
     * maker.
     */
    @Test
    public void picksAdmFirstOnAFireOsDevice() {
        ShadowBuild.setManufacturer("Amazon");
        installPlayServices();

        PushActivity activity = launch();

        assertEquals(MessagingManager.MessagingServices.AMAZON_ADM, serviceOf(activity));
        assertTrue(activity.isAvailableMessaging());
    }

    /**
     * No Play services and no Amazon maker, so no service applies. Enabling still answers, with a
     * failure.
     */
    @Test
    public void withNoServiceTheFallbackReportsFailure() {
        PushActivity activity = launch();
        activity.initMessaging(true, "xad-app", "Game");

        assertEquals(MessagingManager.MessagingServices.UNKNOWN, serviceOf(activity));
        assertFalse(activity.isAvailableMessaging());
        enable(activity, true, REGISTER_FAILED);
    }

    @Test
    public void setupResultReachesTheGameObject() {
        installPlayServices();
        PushActivity activity = launch();

        activity.initMessaging(true, "xad-app", "Game");
        // An exact list: setup sends only this one message.
        assertEquals(List.of("Game.OnSetupSucceedFromNative()"), unityMessages());

        activity.initMessaging(false, "", "Game");
        // contains, not equals, because the earlier success is still in the log.
        assertTrue(unityMessages().contains("Game.OnSetupFailedFromNative()"));
    }

    @Test
    public void enablingRegistersWithGcmAndDisablingUnregisters() {
        installPlayServices();
        PushActivity activity = launch();
        activity.initMessaging(false, "xad-app", "Game");

        // Registration runs through started services, which waitFor drives inside enable.
        enable(activity, true, REGISTERED);
        assertFalse(unityMessages().contains(REGISTER_FAILED));
        // The prefix is checked, not the whole id, because a new registration returns a different
        // id, as the next test shows.
        assertTrue(MessagingManager.getRegistrationId(activity).startsWith("APA91123456789012-"));
        assertTrue(MessagingManager.isEnabledNotification(activity));
        // True right after registering: the stored version equals the installed one.
        assertTrue(MessagingManager.compareAppVersion(activity));

        enable(activity, false, UNREGISTERED);
        assertFalse(unityMessages().contains(REGISTER_FAILED));
        assertFalse(MessagingManager.isEnabledNotification(activity));
    }

    @Test
    public void storedIdIsKeptUntilTheAppVersionChanges() throws Exception {
        installPlayServices();
        PushActivity activity = launch();
        activity.initMessaging(false, "xad-app", "Game");
        enable(activity, true, REGISTERED);
        String first = MessagingManager.getRegistrationId(activity);

        // Clearing the log makes enable wait for a new REGISTERED message instead of matching the
        // earlier one.
        ShadowLog.clear();
        enable(activity, true, REGISTERED);
        // Same app version, so enabling again keeps the stored id.
        assertEquals(first, MessagingManager.getRegistrationId(activity));

        PackageInfo info = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName());
        // Raising versionCode by one makes the stored version stale, and compareAppVersion turns
        // false.
        info.versionCode = info.versionCode + 1;
        assertFalse(MessagingManager.compareAppVersion(activity));
        ShadowLog.clear();
        enable(activity, true, REGISTERED);
        // The stale version leads to a new registration with a new id, and the new version is
        // saved with it.
        assertNotEquals(first, MessagingManager.getRegistrationId(activity));
        assertTrue(MessagingManager.compareAppVersion(activity));
    }

    @Test
    public void metaDataIsReadFromTheActivity() {
        PushActivity activity = launch();
        MessagingManager manager = ReflectionHelpers.getField(activity, "messagingManager");
        assertTrue(manager.checkMetaData(activity));
        assertFalse(manager.isStaging(activity));

        PackageInfo info = shadowOf(app().getPackageManager())
                .getInternalMutablePackageInfo(app().getPackageName());
        for (android.content.pm.ActivityInfo ai : info.activities) {
            if (ai.name.equals(PushActivity.class.getName())) {
                // The bundle is changed on the installed package info after the first isStaging
                // call, so the true read below shows the flag is read fresh on each call.
                ai.metaData.putBoolean("jp.co.evvatec.messaging.is_staging", true);
            }
        }
        assertTrue(manager.isStaging(activity));

        for (android.content.pm.ActivityInfo ai : info.activities) {
            // With no meta-data on any activity, checkMetaData reports false instead of failing.
            ai.metaData = null;
        }
        assertFalse(manager.checkMetaData(activity));
    }

    @Test
    public void decodeGZipWritesTheFileAndReturnsItsBytes() throws Exception {
        byte[] content = "stage data ステージ".getBytes(StandardCharsets.UTF_8);
        File gz = folder.newFile("data.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(content);
        }
        File extracted = new File(folder.getRoot(), "data.bin");
        PushActivity activity = launch();

        // Checks both the returned bytes and the written file. The content has non-ASCII text, so
        // bytes that are not copied exactly fail.
        assertArrayEquals(content, activity.decodeGZip(gz.getPath(), extracted.getPath()));
        assertArrayEquals(content, Files.readAllBytes(extracted.toPath()));
        // A missing source file gives null rather than an exception.
        assertNull(activity.decodeGZip(new File(folder.getRoot(), "missing.gz").getPath(), extracted.getPath()));
    }

    @Test
    public void aGcmPushShowsNotification1() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app().getPackageName());
        push.putExtra("message", "New stage open");
        // The action and the package category are those of a GCM delivery, so the broadcast
        // reaches the app as a real push would.
        app().sendBroadcast(push);
        // Waits while the looper and any started service run, until notification 1 is posted.
        waitFor(() -> shadowOf(notifications()).getNotification(1) != null);

        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Dark", shadowOf(notification).getContentTitle().toString());
        assertEquals("New stage open", shadowOf(notification).getContentText().toString());
        // The saved intent is what a tap sends: it opens PushActivity and carries the push's
        // message.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("New stage open", tap.getStringExtra("message"));
    }

    @Test
    public void anAdmPushShowsNotification1AndIsBroadcast() {
        List<String> received = new ArrayList<>();
        // This action and category are the app's own message broadcast for an ADM push.
        IntentFilter filter = new IntentFilter("jp.co.codeicf.messaging.physics2.ON_MESSAGE");
        filter.addCategory("jp.co.codeicf.messaging.physics2.MSG_CATEGORY");
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getStringExtra("message"));
            }
        }, filter);

        Intent push = new Intent("com.amazon.device.messaging.intent.RECEIVE");
        push.addCategory(app().getPackageName());
        push.putExtra("message", "Event starts");
        app().sendBroadcast(push);
        // Only returns once the app has rebroadcast the push.
        waitFor(() -> !received.isEmpty());

        assertEquals(List.of("Event starts"), received);
        // Every broadcast in this category must be limited to the app's own package.
        for (Intent sent : shadowOf(app()).getBroadcastIntents()) {
            if (sent.hasCategory("jp.co.codeicf.messaging.physics2.MSG_CATEGORY")) {
                assertEquals(app().getPackageName(), sent.getPackage());
            }
        }
        // An ADM push also posts notification 1, with the same tap target as GCM.
        Notification notification = shadowOf(notifications()).getNotification(1);
        assertEquals("Event starts", shadowOf(notification).getContentText().toString());
        assertEquals(PushActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void admRegistersAndUnregistersThroughItsHandler() {
        ShadowBuild.setManufacturer("Amazon");
        PushActivity activity = launch();
        activity.initMessaging(false, "xad-app", "Game");
        // ADM's handler writes its status to these preferences, so the test reads them to follow
        // registration.
        SharedPreferences status = app().getSharedPreferences(ADMMessageHandler.PREFS_NAME, Context.MODE_PRIVATE);

        enable(activity, true, REGISTERED);
        assertFalse(unityMessages().contains(REGISTER_FAILED));
        assertTrue(MessagingManager.getRegistrationId(activity).startsWith("amzn1.adm-registration."));
        assertEquals("REGISTERED", status.getString(ADMMessageHandler.PREFS_KEY_STATUS, ""));

        enable(activity, false, UNREGISTERED);
        // The status changes after the Unity message, so it is awaited on its own, as is the
        // notification flag below.
        waitFor(() -> "UNREGISTERED".equals(status.getString(ADMMessageHandler.PREFS_KEY_STATUS, "")));
        waitFor(() -> !MessagingManager.isEnabledNotification(activity));
        long unregisters = shadowOf(app()).getBroadcastIntents().stream()
                .filter(sent -> sent.hasExtra("unregistered")).count();
        // Exactly one: an unregister sent twice fails the test.
        assertEquals(1, unregisters);
    }

    @Test
    public void anAdmRegistrationErrorEndsTheTaskAsFailed() {
        PushActivity activity = launch();
        List<Boolean> results = new ArrayList<>();
        // The task is built and run directly, outside PushActivity, so only its error path is
        // tested.
        new ADMManager().createCommunicationWithNotificationServiceServerTask(activity, true,
                new MessagingEventListener.RegistrationIDListener() {
                    @Override
                    public void onGotRegistrationID(boolean success, String registrationId) {
                        results.add(success);
                    }
                }).execute();
        waitFor(() -> !results.isEmpty());

        // One result only, so the listener is called once, and with false.
        assertEquals(List.of(false), results);
        assertEquals("FAIL", app().getSharedPreferences(ADMMessageHandler.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(ADMMessageHandler.PREFS_KEY_STATUS, ""));
    }
}
