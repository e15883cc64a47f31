/*
 * JUnit rule that copies the sample advert files into a temporary folder before each test and
 * serves them at the address in the app's fhad_advert_url string. After the test it stops the
 * server and deletes the folder. Tests rewrite or delete advert.json in that folder to change what
 * the app fetches. The static helpers build advert JSON, store adverts straight into LitePal and
 * pump Robolectric's main looper until a condition holds.
 */
package com.example.unimpdemo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.thl.thl_advertlibrary.R;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.litepal.LitePal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import advertserver.AdvertServer;

/**
 * Runs the advert-server stand-in of stubs/ at the app's setting, on a copy of stubs/advert-sample.
 */
public class AdvertTestServer extends ExternalResource {
    /**
     * The sample adverts' picture and link URLs start with this base, so tests compare against it.
     */
    public static final String BASE = "http://127.0.0.1:18765/";
    private final TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // Working on a copy keeps stubs/advert-sample unchanged when a test overwrites or deletes
        // advert.json. listFiles returns null if that directory is missing, which would throw
        // here.
        for (File file : new File("stubs/advert-sample").listFiles()) {
            Files.copy(file.toPath(), folder.getRoot().toPath().resolve(file.getName()));
        }
        // Reading the address from the app's own resource makes the server answer exactly where
        // the library sends its request.
        server = AdvertServer.start(RuntimeEnvironment.getApplication().getString(R.string.fhad_advert_url),
                folder.getRoot());
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
        folder.delete();
    }

    /** Serves this advert list in place of the sample's. */
    public void serve(String... adverts) throws Exception {
        // With no arguments the data array is empty, which the app receives as a successful fetch
        // holding no adverts.
        String json = "{\"code\":200,\"msg\":\"success\",\"data\":[" + String.join(",", adverts) + "]}";
        Files.write(folder.getRoot().toPath().resolve("advert.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The list is missing: the fetch fails. */
    public void serveNothing() throws Exception {
        Files.delete(folder.getRoot().toPath().resolve("advert.json"));
    }

    public static String advert(String location, int type, String param0, String param1) {
        // Values are pasted into the JSON unescaped, so they must not contain quotes or
        // backslashes; is_open is always 1.
        return "{\"advert_location\":\"" + location + "\",\"advert_type\":" + type + ",\"is_open\":1,"
                + "\"advert_param_0\":\"" + param0 + "\",\"advert_param_1\":\"" + param1 + "\"}";
    }

    /** Stores an advert on this device, as a fetched list would. */
    public static void store(String advert) {
        // Gson fills AdvertModel's private fields directly, which is needed because the class has
        // no setters.
        LitePal.saveAll(Collections.singletonList(new Gson().fromJson(advert, AdvertModel.class)));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit. Each sleep lets background work such as the
        // fetch or the picture download progress in real time, and idle then runs whatever that
        // work posted to the main looper.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
