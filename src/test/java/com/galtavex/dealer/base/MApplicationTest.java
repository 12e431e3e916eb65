package com.galtavex.dealer.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class MApplicationTest {

    @Test
    public void manifestApplicationStartsItsLibraries() {
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MApplication.getInstance());
        assertSame(app, MApplication.appContext);
        // xUtils keeps the first application of the JVM
        assertTrue(x.app() instanceof MApplication);
        assertTrue(Fresco.hasBeenInitialized());
    }
}
