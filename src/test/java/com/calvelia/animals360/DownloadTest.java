/*
 * Download tests: a local HTTP server serves stubs/downloadserver on port 8360, the home download
 * control is tapped and its confirm dialog answered, and each test waits for a file count in
 * private storage. They check that files land under kind-prefixed names with the served bytes,
 * that the viewer shows a downloaded photo, that cancel writes nothing, that files already present
 * are kept, and that a path answered with 404 leaves no file.
 */
package com.calvelia.animals360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final Path FOLDER = Paths.get("stubs/downloadserver");
    private HttpServer server;

    /** Serves the stand-in folder where app360.properties points, less the missing path. */
    private void serve(String missing) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 8360), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // getPath is already decoded, so Foto%20x%20Photo maps to the folder name with spaces;
            // dropping the leading slash makes resolve treat the path as relative to FOLDER.
            Path file = FOLDER.resolve(path.substring(1));
            if (!Files.isRegularFile(file) || path.equals(missing)) {
                // Length -1 sends the 404 with no body; missing is matched against the decoded
                // path, so callers write it with spaces.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping the server after each test frees port 8360 for the next one.
        if (server != null) server.stop(0);
    }

    private static File files(home_screen home) {
        return home.getFilesDir();
    }

    /** Taps the download control and answers the confirm dialog. */
    private static void download(home_screen home, int button) {
        home.findViewById(R.id.download).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(button).performClick();
    }

    private static void untilDone(home_screen home, int files) throws InterruptedException {
        // The file count alone could match partway through, so the wait also needs the newest
        // dialog to be a ProgressDialog that has been dismissed.
        AppTestSupport.until(() -> files(home).list().length == files
                && ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadFillsPrivateStorageAndTheViewerShowsIt() throws Exception {
        serve(null);
        home_screen home = AppTestSupport.launch().get();
        download(home, DialogInterface.BUTTON_POSITIVE);
        untilDone(home, 75);
        for (String kind : new String[] {"photo", "puzzle", "quiz"}) {
            assertTrue(new File(files(home), kind + "_brown_bear_5.jpg").isFile());
        }
        byte[] served = Files.readAllBytes(FOLDER.resolve("Foto x Photo/lion_3.jpg"));
        assertArrayEquals(served, Files.readAllBytes(new File(files(home), "photo_lion_3.jpg").toPath()));

        try (InputStream in = home.getUrlData("http://localhost:8360/Foto%20x%20Photo/lion_3.jpg")) {
            assertArrayEquals(served, in.readAllBytes());
        }

        home.findViewById(R.id.img_view1).performClick();
        photo_screen photo = AppTestSupport.next(home, photo_screen.class).get();
        // 600 is the downloaded photo's width; without a download PhotoViewerTest sees 320.
        assertEquals(600, AppTestSupport.shownWidth(photo));
    }

    @Test
    public void cancelDoesNothingAndOkSkipsPresentFilesAndLeavesNoneTheServerLacks() throws Exception {
        serve("/Foto x Quiz- LowRes/zebra_5.jpg");
        home_screen home = AppTestSupport.launch().get();
        download(home, DialogInterface.BUTTON_NEGATIVE);
        // Nothing starts after cancel, so a short fixed wait is enough.
        Thread.sleep(500);
        assertEquals(0, files(home).list().length);

        // Mode 0 is MODE_PRIVATE; this file must come through unchanged and counts toward the 74,
        // one fewer than 75 because zebra_5 in the quiz folder answers 404.
        try (FileOutputStream out = home.openFileOutput("photo_lion_1.jpg", 0)) {
            out.write("kept".getBytes());
        }
        download(home, DialogInterface.BUTTON_POSITIVE);
        untilDone(home, 74);
        assertEquals("kept", new String(Files.readAllBytes(new File(files(home), "photo_lion_1.jpg").toPath())));
        assertFalse(new File(files(home), "quiz_zebra_5.jpg").exists());
    }
}
