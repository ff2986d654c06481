package com.zhy.sample;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Test base: a loopback server for each test, and a logged-in user whose uid is 7. */
public abstract class AppTest {

    protected TestServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestServer();
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("uid", "7").commit();
    }

    @After
    public void stopServer() {
        server.close();
    }
}
