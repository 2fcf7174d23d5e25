package nl.galnenia.galnenia;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ShopServer;

/**
 * The frame of the tests that run the app from its launcher against the stand-in: the stand-in is
 * started once per class (the app reads the geo-IP address when it is created, so the port stays
 * the same within a class); each test gets a fresh copy of the seed on that port and a new
 * install, and after it the windows of the MainActivities it launched are taken down, so that a
 * late answer (an image, a network call) lays nothing out while the next test's app is set up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The stand-in's port, for a test that stops it or restarts it on another seed. */
    protected static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Kept in a static field so a test can restart the server on the same port the app already
        // read when it was created.
        port = AppRunner.startServer();
    }

    @Before
    public void freshInstall() throws Exception {
        // Reseed before the install, so changes a previous test made to the server's data never
        // reach this test's app.
        AppRunner.reseed();
        AppRunner.newInstall();
    }

    @After
    public void closeWindows() {
        // Runs even when the test failed, so no late answer lays out into the next test.
        AppRunner.closeWindows();
    }

    @AfterClass
    public static void stopServer() {
        ShopServer.stop();
    }
}
