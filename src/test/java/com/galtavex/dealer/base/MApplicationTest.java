/*
 * Checks that the application Robolectric creates from the manifest is the MApplication singleton,
 * and that it has started xUtils and Fresco.
 */
package com.galtavex.dealer.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import com.galtavex.dealer.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

public class MApplicationTest extends AppTest {

    @Test
    public void manifestApplicationStartsItsLibraries() {
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        // getInstance and appContext must both be the very object Robolectric created.
        assertSame(app, MApplication.getInstance());
        assertSame(app, MApplication.appContext);
        // xUtils keeps the first application of the JVM
        assertTrue(x.app() instanceof MApplication);
        assertTrue(Fresco.hasBeenInitialized());
    }
}
