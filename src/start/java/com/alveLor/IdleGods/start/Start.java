package com.alveLor.IdleGods.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alveLor.IdleGods.MainActivity;
import com.alveLor.IdleGods.SdkBridge;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Runs the app on this machine: the stand-in server, then MainActivity under Robolectric, then
 * every command of the file args[0] (one JSON object a line, as the game sends them to
 * SdkBridge; blank lines and lines starting with # are skipped), printing what the app did.
 */
public class Start {
    /**
     * How long the main looper runs after launch, before the first print; each command then gets
     * COMMAND_MILLIS. Answers slower than this are printed after a later command instead.
     */
    private static final long START_MILLIS = 3000;
    private static final long COMMAND_MILLIS = 2000;

    /**
     * args[0] must be present: with no argument the array access throws before the server is
     * started.
     */
    public static void main(String[] args) {
        // A system property, since Robolectric loads App (and this class) again in its sandbox.
        System.setProperty("idlegods.commands", args[0]);
        StandInServer server = StandInServer.start(StandInServer.PORT);
        Result result;
        try {
            // JUnitCore records test failures in the Result instead of throwing, so they are
            // printed below and turned into exit code 1.
            result = new JUnitCore().run(App.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Volley's threads would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        /**
         * How many script log lines, toasts and dialogs were already printed; printNews starts
         * each list from these, so each item is printed once.
         */
        private int mScriptsPrinted;
        private int mToastsPrinted;
        private int mDialogsPrinted;

        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("> start");
            settle(START_MILLIS);
            // The first child of the activity's content frame; only a TextView has its text
            // printed, and any other view prints nothing.
            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof TextView) {
                System.out.println("  screen: " + ((TextView) content).getText());
            }
            printNews();

            // readAllLines throws on a missing file, which fails the test before any command is
            // sent.
            List<String> lines = Files.readAllLines(Paths.get(System.getProperty("idlegods.commands")));
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                SdkBridge.getInstance().doSomething(SdkBridge.SDKTYPE_37, line);
                settle(COMMAND_MILLIS);
                printNews();
            }
        }

        /**
         * Lets network answers arrive: runs the main looper's tasks for millis.
         */
        private void settle(long millis) throws InterruptedException {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                // idle runs the tasks already due on the main looper; the sleep lets background
                // threads such as network answers post results before the next pass.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        /**
         * Prints the scripts run, toasts, dialogs and started activities since the last call.
         */
        private void printNews() {
            // Calls the app made into the game appear as log lines under the ConchJNI tag.
            List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag("ConchJNI");
            for (; mScriptsPrinted < scripts.size(); mScriptsPrinted++) {
                System.out.println("  js: " + scripts.get(mScriptsPrinted).msg);
            }

            Application app = RuntimeEnvironment.getApplication();
            List<Toast> toasts = shadowOf(app).getShownToasts();
            for (; mToastsPrinted < toasts.size(); mToastsPrinted++) {
                // The toast's text is read from the shadow's "text" field by reflection.
                Object text = ReflectionHelpers.getField(shadowOf(toasts.get(mToastsPrinted)), "text");
                System.out.println("  toast: " + text);
            }

            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (; mDialogsPrinted < dialogs.size(); mDialogsPrinted++) {
                Dialog dialog = dialogs.get(mDialogsPrinted);
                // Alert dialogs also print their message; other dialogs print only the title.
                if (dialog instanceof AlertDialog) {
                    ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                    System.out.println("  dialog: " + dialog.getClass().getName() + " title=" + shadow.getTitle()
                            + " message=" + shadow.getMessage());
                } else {
                    System.out.println("  dialog: " + dialog.getClass().getName() + " title=" + shadowOf(dialog).getTitle());
                }
            }

            Intent intent;
            // getNextStartedActivity removes each intent it returns, so this loop empties the
            // queue and needs no counter; each part prints only when the intent has it.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("  activity:" + (intent.getComponent() == null ? "" : " " + intent.getComponent().getClassName())
                        + (intent.getAction() == null ? "" : " action=" + intent.getAction())
                        + (intent.getData() == null ? "" : " data=" + intent.getDataString())
                        + (intent.hasExtra("URL") ? " URL=" + intent.getStringExtra("URL") : ""));
            }
        }
    }
}
