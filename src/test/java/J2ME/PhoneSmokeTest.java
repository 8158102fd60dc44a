package J2ME;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SplashScreen2;

public class PhoneSmokeTest {
    @Test
    public void theSplashGivesWayAfterSixtyFrames() {
        Phone phone = Phone.start();
        assertTrue(phone.scene() instanceof SplashScreen2);
        phone.frames(60);
        assertFalse(phone.scene() instanceof SplashScreen2);
        assertFalse(phone.ended());

        assertTrue(Phone.start().scene() instanceof SplashScreen2);
    }
}
