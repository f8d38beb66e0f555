/*
 * Pins `Validate`'s rules with one accepted value each, then rejects values at every edge: too
 * short, too long, containing a space, and for names a guest prefix.
 */
package com.zenlanor.gamecenter.sdk.validate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidateTest {

	@Test
	public void userNameTakesFourToThirtyAccountCharactersButNoGuestPrefix() {
		assertTrue(Validate.checkUserName("player_1@mail.com"));
		assertFalse(Validate.checkUserName("abc"));
		// 31 characters, one past the 30 allowed.
		assertFalse(Validate.checkUserName("a234567890123456789012345678901"));
		assertFalse(Validate.checkUserName("guest123"));
		assertFalse(Validate.checkUserName("play er"));
	}

	@Test
	public void passwordTakesFourToTwentyAccountCharacters() {
		assertTrue(Validate.checkPassword("pa.ss-wo_rd@1"));
		assertFalse(Validate.checkPassword("abc"));
		// 21 characters, one past the 20 allowed.
		assertFalse(Validate.checkPassword("123456789012345678901"));
		assertFalse(Validate.checkPassword("pass word"));
	}
}
