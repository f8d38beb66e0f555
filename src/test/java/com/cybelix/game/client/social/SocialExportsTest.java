/*
 * Calls SocialExports.shareText for SMS and for Facebook on a started GameActivity and checks
 * which activities result. SMS opens the composer carrying only the message, and Facebook starts
 * nothing.
 */
package com.cybelix.game.client.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cybelix.game.android.zhajinhua.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** SocialExports.shareText as the native game calls it. */
@RunWith(RobolectricTestRunner.class)
public class SocialExportsTest {

    @Test
    public void shareBySmsOpensTheComposerWithTheMessageOnly() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The link argument does not reach the SMS; only the message text goes into sms_body.
        SocialExports.shareText(LoginManager.SMS, "title", "Join my table", "http://example.invalid/");
        SocialExports.shareText(LoginManager.FACEBOOK, "title", "ignored", null);
        // Idling 50 ms runs any share work posted to the main looper before the started intents
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Join my table", sms.getStringExtra("sms_body"));
        assertNull(shadowOf(activity).getNextStartedActivity()); // other platforms are not supported
    }
}
