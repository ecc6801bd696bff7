/*
 * Checks that LoginType.parseValue, with 1 as its first argument, picks a different entry for each
 * second argument -1, 0 and 1, that the entry for 1 counts as a platform login, and that an
 * unmatched second argument such as 5 yields null.
 */
package com.galnotra.sdk.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTypeTest {

    @Test
    public void parseValueTellsTheTypeOneEntriesApartByAuthType() {
        assertEquals(LoginType.TYPE_COMMON_PLATFORM_LOGIN, LoginType.parseValue(1, -1));
        assertEquals(LoginType.TYPE_LILITH_LOGIN, LoginType.parseValue(1, 0));
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, LoginType.parseValue(1, 1));
        assertTrue(LoginType.TYPE_MOBILE_LOGIN.isPlatformLogin());
        assertNull(LoginType.parseValue(1, 5));
    }
}
