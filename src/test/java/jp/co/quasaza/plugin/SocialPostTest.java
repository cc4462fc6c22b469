/*
 * Checks SocialPost.Share by catching what the activity starts for result. shared() expects a
 * chooser with request code 1 that wraps an ACTION_SEND intent. It returns that inner intent so
 * the test can inspect its type, text and stream.
 */
package jp.co.quasaza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import jp.co.quasaza.unity.UnityPlayerActivityEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class SocialPostTest {

    private final UnityPlayerActivityEx activity = Robolectric.setupActivity(UnityPlayerActivityEx.class);

    /** The SEND intent inside the chooser that Share started for result 1. */
    private Intent shared() {
        // This takes the recorded start off the queue, so shared() reads each Share only once.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(1, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void sharesTextAUrlAndAnImageThroughTheChooser() throws Exception {
        // A file under the app's files directory, which the provider maps to the files/shot.png
        // path expected below.
        File image = new File(activity.getFilesDir(), "shot.png");
        image.createNewFile();
        new SocialPost().Share("High score!", "https://example.com/game", image.getPath());

        Intent send = shared();
        assertEquals("image/png", send.getType());
        // The text and the URL are joined with one space.
        assertEquals("High score! https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.example.app.fileprovider/files/shot.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // FileProvider keeps its roots for the process, so the one test that reaches it also
        // checks a file outside them.
        File outside = new File(activity.getCacheDir(), "shot.png");
        // The cache directory is outside the provider's roots, so building the content URI is
        // expected to throw.
        assertThrows(IllegalArgumentException.class, () -> new SocialPost().Share("Hello", "", outside.getPath()));
    }

    @Test
    public void sharesPlainTextWithoutUrlOrImage() {
        // With an empty URL and no image path, only plain text is sent.
        new SocialPost().Share("Hello", "", null);

        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }
}
