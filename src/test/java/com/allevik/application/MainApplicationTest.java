/*
 * Checks that configureServerUrls chooses the server folder from the default time zone's offset
 * and derives the archive URL from the base URL.
 */
package com.allevik.application;

import static org.junit.Assert.assertEquals;

import com.allevik.util.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    /**
     * Saved at construction and restored after each test, since the default zone is global to the
     * JVM.
     */
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void serverRegionFollowsUtcOffset() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Here +04:00, +05:30 and +13:00 map to servers_as/; -04:00, -05:00 and -13:00 map to
        // servers/; +01:00, -03:30, +03:30, +03:45 and +14:00 map to servers_eu/.
        String[][] cases = {
                {"GMT+05:30", "servers_as/"}, {"GMT+04:00", "servers_as/"}, {"GMT+13:00", "servers_as/"},
                {"GMT-05:00", "servers/"}, {"GMT-04:00", "servers/"}, {"GMT-13:00", "servers/"},
                {"GMT+01:00", "servers_eu/"}, {"GMT-03:30", "servers_eu/"}, {"GMT+03:30", "servers_eu/"},
                {"GMT+03:45", "servers_eu/"}, {"GMT+14:00", "servers_eu/"}};
        for (String[] c : cases) {
            TimeZone.setDefault(TimeZone.getTimeZone(c[0]));
            app.configureServerUrls();
            assertEquals(c[0], "https://storage.example/" + c[1] + "islamicapps/naat/", Config.serverBaseUrl);
            assertEquals(c[0], Config.serverBaseUrl + "naat_collection.zip", Config.zipUrl);
        }
    }
}
