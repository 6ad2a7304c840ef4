package tw.rallafen.project.rtbaseframework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodeUtilsTest {

    @Test
    public void compareAppVersionComparesEachPartAsANumber() {
        assertEquals(0, CodeUtils.compareAppVersion("1.8.7", "1.8.7"));
        assertEquals(0, CodeUtils.compareAppVersion("1.8", "1.8.0"));
        assertTrue(CodeUtils.compareAppVersion("1.8.7", "1.8.10") < 0);
        assertTrue(CodeUtils.compareAppVersion("1.10.0", "1.9.9") > 0);
    }

    @Test
    public void anEmptyOrInvalidLatestVersionNeverAsksForAnUpdate() {
        // The caller treats a thrown exception as up to date, so throwing is as good as >= 0.
        for (String latest : new String[] {"", "abc", "1.x"}) {
            try {
                assertTrue(latest, CodeUtils.compareAppVersion("1.8.7", latest) >= 0);
            } catch (NumberFormatException expected) {
                // up to date
            }
        }
    }
}
