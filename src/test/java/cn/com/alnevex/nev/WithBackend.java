package cn.com.alnevex.nev;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import backend.BackendServer;

/** A test class that runs with the backend stand-in on BackendServer.PORT, where the app's settings point. */
public abstract class WithBackend {
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(BackendServer.PORT).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }
}
