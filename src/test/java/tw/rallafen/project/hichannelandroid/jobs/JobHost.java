package tw.rallafen.project.hichannelandroid.jobs;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import tw.rallafen.project.hichannelandroid.AppHost;

/**
 * The app started as its users meet it, with the steps that several jobs begin with.
 */
final class JobHost {

    private JobHost() {
    }

    /** Launched, the cover ad closed: the channel list. */
    static AppHost atChannelList() throws Exception {
        final AppHost host = new AppHost().launch();
        host.back();
        return host;
    }

    /** A channel's details, the interstitial and the first rating prompt closed; it plays. */
    static AppHost atChannel(String title) throws Exception {
        final AppHost host = atChannelList();
        host.tap(title);
        host.tap("CloseButtonView");
        host.tap("稍後再說");
        return host;
    }

    /** Publishes a latest app version on the stub server, as an upload of appVersion.json does. */
    static void publishAppVersion(String version) throws Exception {
        final HttpsURLConnection connection =
                (HttpsURLConnection) new URL("https://radio.example/upload/appVersion.json").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("android=" + version).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("upload refused: " + connection.getResponseCode());
        }
    }
}
