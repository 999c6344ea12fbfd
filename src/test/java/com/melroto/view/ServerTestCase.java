package com.melroto.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.os.Looper;

import com.melroto.common.LoginMessage;
import com.melroto.server.StandInServer;
import com.melroto.server.TestData;
import com.melroto.util.JSONUtil;

/** Tests against the stand-in server, started in this process and emptied before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	protected StandInServer server;
	protected Application context;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		server.clear();
		context = RuntimeEnvironment.getApplication();
	}

	/** A user registered on the server. */
	protected Map<String, Object> addUser(String loginName) {
		return TestData.addUser(server, loginName, "secret1", loginName + "@example.com");
	}

	/** Logs the user in as LoginActivity does: the server's profile stored by LoginMessage. */
	protected void loginAs(Map<String, Object> user) throws Exception {
		LoginMessage.setCurrentUserInfo(context, JSONUtil.getUserInfoByJson(StandInServer.json(user)));
	}

	/** Runs the main looper until the condition holds, while server replies and threads arrive. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
