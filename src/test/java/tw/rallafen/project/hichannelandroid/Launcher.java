package tw.rallafen.project.hichannelandroid;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start (./start): Robolectric as the device, AppHost as Android. Launches the app, prints the
 * screen once the app waits for the user, then reads one command a line from stdin and prints the
 * screen after each: tap TEXT, menu TEXT, type TEXT, pull, back, push TEXT, alarm, notification
 * [TEXT], quit. Not a test: surefire doesn't run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        final Result result = new JUnitCore().run(Request.method(Launcher.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        final AppHost host = new AppHost().launch();
        System.out.println(host.screen());
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            final String command = line.trim();
            if (command.isEmpty()) {
                continue;
            }
            System.out.println("> " + command);
            final String word = command.split(" ", 2)[0];
            final String text = command.length() > word.length() ? command.substring(word.length() + 1).trim() : "";
            final boolean done;
            switch (word) {
                case "quit":
                    return;
                case "tap":
                    done = host.tap(text);
                    break;
                case "menu":
                    done = host.menu(text);
                    break;
                case "type":
                    done = host.type(text);
                    break;
                case "back":
                    host.back();
                    done = true;
                    break;
                case "pull":
                    done = host.pull();
                    break;
                case "push":
                    host.push(text);
                    done = true;
                    break;
                case "alarm":
                    done = host.alarms() > 0;
                    break;
                case "notification":
                    done = text.isEmpty() ? host.notificationAction("") : host.notificationTap(text);
                    break;
                default:
                    done = false;
            }
            if (!done) {
                System.out.println("cannot: " + command);
            }
            System.out.println(host.screen());
        }
    }
}
