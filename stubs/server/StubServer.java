// Stub server: stands in for the backend servers the app calls and can't reach here (radio.example,
// radio-service.example, media.example, events.example) and for the ad servers of the com.valriria
// SDK (api.adservice.example, www.coverhost.example). HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80.
// Every answer is computed from the request and the data files in stubs/server/data/. On first
// start it makes, with keytool, one certificate for every host in stubs/hosts and a trust store
// (stubs/server/.keys/truststore.p12, password "changeit") for the JVM that runs the app.
// Run from the repository root: java stubs/server/StubServer.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final Path DATA = Path.of("stubs/server/data"), KEYS = Path.of("stubs/server/.keys");
    static final String PASS = "changeit";
    static final String CRYPT_KEY = "YOUR_CRYPT_KEY", CRYPT_IV = "YOUR_CRYPT_IV";
    static final String EVENTS_KEY = "AES128_KEY_PLHDR", EVENTS_IV = "AES128_IV_PLHDR_";
    static final String MEDIA = "https://media.example", ADX = "https://api.adservice.example",
            COVER = "https://www.coverhost.example";
    static final Pattern XUITE = Pattern.compile("(-?\\d+)_suck@raDio_(\\d+)");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Check-ins: "email|aid" -> the number it got; and the last number given per activity. */
    static final Map<String, Integer> checkIns = new HashMap<>();
    static final Map<String, Integer> lastNumber = new HashMap<>();

    record Reply(int status, String type, byte[] body) {
        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        makeKeys();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYS.resolve("server.p12"))) {
            keyStore.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Stub server on https://127.0.0.1:443 and http://127.0.0.1:80");
    }

    /** One certificate whose SANs are the hosts in stubs/hosts; made again when that list changes. */
    static void makeKeys() throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(Path.of("stubs/hosts"))) {
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) san.append(",dns:").append(words[i]);
        }
        Path keyStore = KEYS.resolve("server.p12"), pem = KEYS.resolve("server.pem"),
                trustStore = KEYS.resolve("truststore.p12"), sanFile = KEYS.resolve("san.txt");
        if (Files.exists(keyStore) && Files.exists(trustStore) && Files.exists(sanFile)
                && Files.readString(sanFile).equals(san.toString())) return;
        Files.createDirectories(KEYS);
        Path newTrust = KEYS.resolve("truststore.tmp");
        for (Path p : new Path[] {keyStore, pem, newTrust}) Files.deleteIfExists(p);
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stub server", "-ext", san.toString(), "-keystore", keyStore.toString(),
                "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", keyStore.toString(),
                "-storepass", PASS, "-file", pem.toString());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", pem.toString(),
                "-keystore", newTrust.toString(), "-storetype", "PKCS12", "-storepass", PASS);
        Files.move(newTrust, trustStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        Files.writeString(sanFile, san);
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + command);
    }

    static void handle(HttpExchange exchange) {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
            reply = route(method, path, query, form, exchange.getRequestHeaders().getFirst("XuiteAuth"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, e.toString());
        }
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        System.out.println(method + " " + scheme + "://" + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI() + " -> " + reply.status() + " (" + reply.body().length + " bytes)");
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type());
            boolean empty = reply.body().length == 0 || method.equals("HEAD");
            exchange.sendResponseHeaders(reply.status(), empty ? -1 : reply.body().length);
            if (!empty) exchange.getResponseBody().write(reply.body());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    static Reply route(String method, String path, Map<String, String> query, Map<String, String> form,
                       String xuiteAuth) throws Exception {
        if (path.equals("/upload/appVersion.json")) return method.equals("PUT") ? uploadVersion(form.get("android")) : appVersion();
        if (path.equals("/radio/channelList.do")) return channelList();
        if (path.equals("/radio/getProgramList.do")) return programList(query.get("channelId"));
        if (path.equals("/radio/iplayApp.do")) return playback(query.get("id"), xuiteAuth);
        if (path.equals("/api/v010/activity") || path.equals("/api/v010/log")) return events(path, form.get("data"));
        if (path.equals("/portal/sdk_api_v2/auth/")) return coverAd(form);
        if (path.equals("/api/app")) return adxAd(query);
        if (path.contains("/report/")) return Reply.text(200, "OK");
        if (path.startsWith("/stream/")) return stream(path.substring("/stream/".length()));
        if (path.equals("/ad/landing.html")) return landing();
        if (path.endsWith(".png") && (path.startsWith("/upload/") || path.startsWith("/ad/"))) return png(path);
        return Reply.text(404, "Not found: " + path);
    }

    // ---- radio backend -------------------------------------------------------------------------

    static Reply appVersion() throws Exception {
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("android", uploadedVersion != null ? uploadedVersion : map(data("appVersion.json")).get("android"));
        return Reply.json(version);
    }

    /** An upload (PUT, form field android) publishes a new latest version until the server stops. */
    static volatile String uploadedVersion;

    static Reply uploadVersion(String version) {
        uploadedVersion = version;
        return Reply.text(200, "OK");
    }

    static Reply channelList() throws Exception {
        List<Object> list = new ArrayList<>();
        for (Object o : list(data("channels.json"))) {
            Map<String, Object> channel = map(o), summary = new LinkedHashMap<>();
            String id = (String) channel.get("channel_id");
            summary.put("channel_id", id);
            summary.put("channel_title", channel.get("channel_title"));
            summary.put("channel_image", id + ".png");
            summary.put("program_name", onAir(id));
            summary.put("radio_type", channel.get("radio_type"));
            list.add(summary);
        }
        return Reply.json(list);
    }

    static Reply programList(String id) throws Exception {
        Map<String, Object> channel = channel(id);
        if (channel == null) return Reply.text(404, "Unknown channelId: " + id);
        Map<String, Object> detail = new LinkedHashMap<>();
        for (String key : new String[] {"channel_title", "channel_area", "channel_type", "channel_desc"})
            detail.put(key, channel.get(key));
        detail.put("channel_image", id + ".png");
        detail.put("list", programs(id));
        return Reply.json(detail);
    }

    /** 401 unless XuiteAuth decrypts to "(9999 - id)_suck@raDio_<millis>"; 404 for an unknown id. */
    static Reply playback(String id, String xuiteAuth) throws Exception {
        try {
            Matcher m = XUITE.matcher(decrypt(xuiteAuth.trim(), CRYPT_KEY, CRYPT_IV));
            if (!m.matches() || Integer.parseInt(m.group(1)) != 9999 - Integer.parseInt(id)) throw new IllegalArgumentException();
        } catch (Exception e) {
            return Reply.text(401, "Bad or missing XuiteAuth");
        }
        if (channel(id) == null) return Reply.text(404, "Unknown id: " + id);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("_c2", encrypt(onAir(id), CRYPT_KEY, CRYPT_IV));
        answer.put("_c3", encrypt(MEDIA + "/stream/" + id + ".mp3", CRYPT_KEY, CRYPT_IV));
        return Reply.json(answer);
    }

    static Map<String, Object> channel(String id) throws Exception {
        for (Object o : list(data("channels.json")))
            if (map(o).get("channel_id").equals(id)) return map(o);
        return null;
    }

    static List<Object> programs(String id) throws Exception {
        Object programs = map(data("programs.json")).get(id);
        return programs == null ? new ArrayList<>() : list(programs);
    }

    static String onAir(String id) throws Exception {
        for (Object o : programs(id))
            if (Boolean.TRUE.equals(map(o).get("on"))) return (String) map(o).get("name");
        return "";
    }

    // ---- events API: form field "data" and the answer are AES text ------------------------------

    static Reply events(String path, String data) throws Exception {
        Map<String, Object> answer;
        Map<String, Object> envelope = null;
        try {
            envelope = map(parse(decrypt(data, EVENTS_KEY, EVENTS_IV)));
        } catch (Exception e) {
            // stays null: not AES text of a JSON object
        }
        if (envelope == null) answer = error("000", "無法解讀請求內容");
        else if (!"YOUR_API_KEY".equals(envelope.get("apikey"))) answer = error("001", "API Key 錯誤");
        else if (!"0.1.0".equals(envelope.get("apiver"))) answer = error("002", "API 版本錯誤");
        else if (path.endsWith("/activity")) answer = activityList();
        else answer = checkIn(envelope.get("data") instanceof Map ? map(envelope.get("data")) : Map.of());
        return Reply.text(200, encrypt(toJson(answer), EVENTS_KEY, EVENTS_IV));
    }

    static Map<String, Object> activityList() throws Exception {
        List<Object> running = new ArrayList<>();
        for (Object o : list(data("activities.json"))) {
            Map<String, Object> activity = map(o);
            if (isRunning(activity)) {
                activity.put("imagefile", MEDIA + "/upload/activity/" + activity.get("aid") + ".png");
                running.add(activity);
            }
        }
        if (running.isEmpty()) return error("006", "目前沒有進行中的活動");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", "200");
        answer.put("data", running);
        return answer;
    }

    static Map<String, Object> checkIn(Map<String, Object> payload) throws Exception {
        Object email = payload.get("email"), aid = payload.get("aid");
        if (!(email instanceof String) || !EMAIL.matcher((String) email).matches()) return error("005", "電子郵件格式錯誤");
        Map<String, Object> activity = null;
        for (Object o : list(data("activities.json")))
            if (map(o).get("aid").equals(aid) && isRunning(map(o))) activity = map(o);
        if (activity == null) return error("007", "此活動目前無法簽到");
        String key = ((String) email).toLowerCase(Locale.ROOT) + "|" + aid;
        int number;
        synchronized (checkIns) {
            if (checkIns.containsKey(key)) return error("009", "您已經簽到過這個活動了");
            number = lastNumber.merge((String) aid, 1, Integer::sum);
            checkIns.put(key, number);
        }
        Map<String, Object> answer = new LinkedHashMap<>(), result = new LinkedHashMap<>();
        result.put("number", number);
        answer.put("code", "200");
        answer.put("data", result);
        return answer;
    }

    static boolean isRunning(Map<String, Object> activity) {
        long now = System.currentTimeMillis() / 1000;
        return Long.parseLong((String) activity.get("activity_start")) <= now
                && now < Long.parseLong((String) activity.get("activity_end"));
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("errmessage", message);
        return answer;
    }

    // ---- ad servers ----------------------------------------------------------------------------

    /** Cover ad: POST form appId/appKey/advertisingId/...; empty body = no ad. */
    static Reply coverAd(Map<String, String> form) throws Exception {
        Map<String, Object> ad = findAd("cover", "appId", form.get("appId"), form.get("appKey"));
        if (ad == null || form.getOrDefault("advertisingId", "").isEmpty()) return Reply.text(200, "");
        String pid = (String) ad.get("pid"), report = COVER + "/portal/report/";
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pid", report + "action?ad=" + pid);
        answer.put("fillbannerUrl_P", MEDIA + "/ad/" + pid + "_P.png");
        answer.put("returnUrl", report + "click?ad=" + pid);
        answer.put("exposureUrl", report + "exposure?ad=" + pid);
        answer.put("mediaType", ad.get("mediaType"));
        answer.put("shareReturnUrl", report + "loaded?ad=" + pid);
        String[][] actions = {{"line", "enable_line", "lineTxt"}, {"url", "enable_url", "linkUrl"},
                {"fb", "enable_fb", "fbUrl"}, {"phone", "enable_phone", "phone"}, {"download", "enable_download", "downloadUrl"}};
        for (String[] action : actions) {
            boolean chosen = action[0].equals(ad.get("action"));
            answer.put(action[1], chosen);
            answer.put(action[2], chosen ? ad.get("actionValue") : "");
        }
        return Reply.json(answer);
    }

    /** ADX: GET with ac = Base64 URL-safe (no padding) of uuid, else 403; unknown unit = empty 200. */
    static Reply adxAd(Map<String, String> query) throws Exception {
        String uuid = query.getOrDefault("uuid", "");
        String ac = Base64.getUrlEncoder().withoutPadding().encodeToString(uuid.getBytes(StandardCharsets.UTF_8));
        if (!ac.equals(query.getOrDefault("ac", ""))) return Reply.text(403, "ac does not match uuid");
        Map<String, Object> ad = findAd("adx", "appID", query.get("appID"), query.get("appKey"));
        if (ad == null) return Reply.text(200, "");
        String pid = (String) ad.get("pid"), report = ADX + "/report/", image = MEDIA + "/ad/" + pid;
        String landing = MEDIA + "/ad/landing.html?ad=" + pid;
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("pid", pid);
        answer.put("shareReturnUrl", report + "share?ad=" + pid);
        answer.put("exposureUrl", report + "exposure?ad=" + pid);
        answer.put("gaUrl", report + "ga?ad=" + pid);
        answer.put("enable_url", true);
        for (String flag : new String[] {"enable_line", "enable_fb", "enable_phone", "enable_download"}) answer.put(flag, false);
        answer.put("url_open", "browser");
        answer.put("linkUrl", landing);
        for (String key : new String[] {"fbUrl", "downloadUrl", "phone", "lineTxt"}) answer.put(key, "");
        answer.put("ad_unit_id", null);
        if ("native".equals(ad.get("type"))) {
            Map<String, Object> nativeAd = new LinkedHashMap<>();
            nativeAd.put("title", ad.get("title"));
            nativeAd.put("description", ad.get("description"));
            nativeAd.put("imageUrl", image + ".png");
            nativeAd.put("iconUrl", image + "_icon.png");
            nativeAd.put("trackingUrl", report + "impression?ad=" + pid);
            nativeAd.put("clickTrackingUrl", report + "click?ad=" + pid);
            nativeAd.put("clickTarget", landing);
            answer.put("ad", nativeAd);
        } else {
            answer.put("mediaType", ad.get("mediaType"));
            answer.put("creativeUrl", image + ".png");
            answer.put("fillbannerUrl", image + ".png");
            answer.put("fillbannerUrl_P", image + "_P.png");
            answer.put("fillbannerUrl_L", image + "_L.png");
            answer.put("mediaSrc", "");
            answer.put("mediaSrc_S", "");
            answer.put("isFullScreen", true);
            answer.put("absolute", "Y");
            answer.put("adServing", true);
        }
        return Reply.json(answer);
    }

    static Map<String, Object> findAd(String kind, String idKey, String appId, String appKey) throws Exception {
        for (Object o : list(map(data("ads.json")).get(kind)))
            if (map(o).get(idKey).equals(appId) && map(o).get("appKey").equals(appKey)) return map(o);
        return null;
    }

    // ---- media: images, landing page, stream ---------------------------------------------------

    /** A solid PNG whose colour comes from the path, so every image differs. */
    static Reply png(String path) throws Exception {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    static Reply landing() {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>廣告頁</title></head>"
                + "<body><h1>感謝您的點擊</h1><p>這是廣告的介紹頁。</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** One second of 8 kHz 8-bit mono WAV, its tone set by the channel id. */
    static Reply stream(String file) throws Exception {
        String id = file.replaceFirst("\\.mp3$", "");
        if (channel(id) == null) return Reply.text(404, "Unknown stream: " + file);
        int rate = 8000, tone = 200 + 20 * Math.floorMod(id.hashCode(), 40);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 36 + rate, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 16, 4); writeInt(out, 1, 2); writeInt(out, 1, 2);
        writeInt(out, rate, 4); writeInt(out, rate, 4); writeInt(out, 1, 2); writeInt(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, rate, 4);
        for (int i = 0; i < rate; i++) out.write(128 + (int) (60 * Math.sin(2 * Math.PI * tone * i / rate)));
        return new Reply(200, "audio/wav", out.toByteArray());
    }

    static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }

    // ---- AES as in CryptUtils: AES/CBC/PKCS5Padding, key/IV padded with "_padding_string_" ----

    static byte[] fit(String text, boolean key) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = !key ? 16 : bytes.length <= 16 ? 16 : bytes.length <= 24 ? 24 : 32;
        byte[] fitted = new byte[length], padding = "_padding_string_".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < length; i++)
            fitted[i] = i < bytes.length ? bytes[i] : padding[(i - bytes.length) % padding.length];
        return fitted;
    }

    static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(fit(key, true), "AES"), new IvParameterSpec(fit(iv, false)));
        return cipher;
    }

    static String encrypt(String plain, String key, String iv) throws Exception {
        return Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key, String iv) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(text)),
                StandardCharsets.UTF_8);
    }

    // ---- form/query decoding, data files, and a small JSON reader and writer ------------------

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    static Object data(String file) throws Exception {
        return parse(Files.readString(DATA.resolve(file)));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    static Object parse(String text) {
        int[] at = {0};
        Object value = value(text, at);
        skip(text, at);
        if (at[0] != text.length()) throw new IllegalArgumentException("Trailing text at " + at[0]);
        return value;
    }

    static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    static void expect(String s, int[] at, char c) {
        skip(s, at);
        if (at[0] >= s.length() || s.charAt(at[0]) != c) throw new IllegalArgumentException("Expected " + c + " at " + at[0]);
        at[0]++;
    }

    static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> object = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') { at[0]++; return object; }
            do {
                skip(s, at);
                String name = string(s, at);
                expect(s, at, ':');
                object.put(name, value(s, at));
                skip(s, at);
            } while (s.charAt(at[0]++) == ',');
            if (s.charAt(at[0] - 1) != '}') throw new IllegalArgumentException("Expected } at " + at[0]);
            return object;
        }
        if (c == '[') {
            List<Object> array = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') { at[0]++; return array; }
            do {
                array.add(value(s, at));
                skip(s, at);
            } while (s.charAt(at[0]++) == ',');
            if (s.charAt(at[0] - 1) != ']') throw new IllegalArgumentException("Expected ] at " + at[0]);
            return array;
        }
        if (c == '"') return string(s, at);
        for (String word : new String[] {"true", "false", "null"}) {
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) at[0]++;
        String number = s.substring(start, at[0]);
        if (number.isEmpty()) throw new IllegalArgumentException("Unexpected " + c + " at " + start);
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
    }

    static String string(String s, int[] at) {
        expect(s, at, '"');
        StringBuilder out = new StringBuilder();
        for (char c; (c = s.charAt(at[0]++)) != '"'; ) {
            if (c != '\\') { out.append(c); continue; }
            char e = s.charAt(at[0]++);
            switch (e) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u': out.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                default: out.append(e);
            }
        }
        return out.toString();
    }

    static String toJson(Object value) {
        if (value == null) return "null";
        if (value instanceof String) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                // ASCII only: the ad SDK reads bodies in the device's default charset
                else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            return out.append('"').toString();
        }
        if (value instanceof Map) {
            List<String> members = new ArrayList<>();
            map(value).forEach((k, v) -> members.add(toJson(k) + ":" + toJson(v)));
            return "{" + String.join(",", members) + "}";
        }
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : list(value)) items.add(toJson(item));
            return "[" + String.join(",", items) + "]";
        }
        return String.valueOf(value);
    }
}
