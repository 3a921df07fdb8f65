package com.peltafen.gpsapp.widget.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

/**
 * Checks that RecyclingImageView.setImageReview loads both a local file path and an http URL
 * through Picasso. It also checks that a later setImageRes keeps its drawable even if the earlier
 * load finishes afterwards. The images are blank PNGs of chosen sizes, so the width of the bitmap
 * shown tells which image arrived. awaitChange waits for a load by sleeping and advancing the main
 * looper in turns.
 */
@RunWith(RobolectricTestRunner.class)
public class RecyclingImageViewTest {

    /**
     * Picasso takes its context from its provider, which Robolectric creates only on request.
     */
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Encodes a fully transparent ARGB image of the given size as PNG bytes.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    private static File pngFile(int width, int height) throws Exception {
        File file = File.createTempFile("image", ".png");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), png(width, height));
        return file;
    }

    /**
     * Runs Picasso for up to a second, or until the view shows a picture other than `shown`. The
     * clock is moved on as well, since Picasso's dispatcher hands results over after a delay.
     */
    private static Drawable awaitChange(RecyclingImageView view, Drawable shown) throws InterruptedException {
        // At most 50 rounds of 20 ms real sleep, about one second, and each round also moves the
        // looper clock on by 50 ms. The comparison is by identity, so any new drawable object ends
        // the wait.
        for (int i = 0; i < 50 && view.getDrawable() == shown; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return view.getDrawable();
    }

    private static int bitmapWidth(Drawable drawable) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    @Test
    public void loadsPlainFilePath() throws Exception {
        RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
        view.setImageReview(pngFile(7, 5).getAbsolutePath());

        // Width 7 (not the height 5) proves the file's own bitmap was shown.
        assertEquals(7, bitmapWidth(awaitChange(view, null)));
    }

    @Test
    public void loadsHttpUrl() throws Exception {
        final byte[] body = png(9, 4);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // The exact body length is sent as the content length, so the reply is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
            view.setImageReview("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");

            assertEquals(9, bitmapWidth(awaitChange(view, null)));
        } finally {
            // In finally, so a failed assert still shuts the server; 0 means no wait for open
            // exchanges.
            server.stop(0);
        }
    }

    @Test
    public void setImageResWinsOverEarlierLoad() throws Exception {
        RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
        view.setImageReview(pngFile(3, 3).getAbsolutePath());
        // Set right after the file load starts, so the load is still pending when the resource
        // takes over.
        view.setImageRes(android.R.drawable.ic_menu_camera);
        Drawable resource = view.getDrawable();

        // awaitChange returns the same object only if nothing replaced the resource during the
        // whole second it waits.
        assertSame(resource, awaitChange(view, resource));
    }
}
