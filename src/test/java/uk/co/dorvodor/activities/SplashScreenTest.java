/*
 * Builds the splash activity under Robolectric and waits until it begins finishing by itself. It
 * then checks that the activity it started is the home screen and that it is still finishing
 * afterwards.
 */
package uk.co.dorvodor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.dorvodor.Wait;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	@Test
	public void opensHomeAfterTimeoutAndFinishes() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Wait.until(splash::isFinishing);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
