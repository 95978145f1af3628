package examples;

import static jp.co.evvatec.dark.AndroidHost.installPlayServices;
import static jp.co.evvatec.dark.AndroidHost.unityMessages;
import static jp.co.evvatec.dark.AndroidHost.waitFor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import jp.co.evvatec.dark.PushActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * PushActivity's start: Android launches the game's main activity on a device with Play
 * services, then Unity calls its public methods as the game does. Prints what reaches the game
 * object. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActivityExample {

    @Test
    public void run() throws Exception {
        installPlayServices();
        PushActivity activity = Robolectric.buildActivity(PushActivity.class).setup().get();

        activity.initMessaging(true, "xad-example-app", "PushReceiver");
        System.out.println("isAvailableMessaging: " + activity.isAvailableMessaging());
        activity.setEnableForMessaging(true);
        waitFor(() -> unityMessages().stream().anyMatch(m -> m.contains("Register")));

        File dir = Files.createTempDirectory("push-example").toFile();
        File gz = new File(dir, "notice.txt.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("Welcome back, commander.".getBytes(StandardCharsets.UTF_8));
        }
        byte[] text = activity.decodeGZip(gz.getPath(), new File(dir, "notice.txt").getPath());
        System.out.println("decodeGZip: " + new String(text, StandardCharsets.UTF_8));

        for (String message : unityMessages()) {
            System.out.println("to the game: " + message);
        }
    }
}
