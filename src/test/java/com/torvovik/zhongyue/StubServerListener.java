package com.torvovik.zhongyue;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/** Starts the stub backend (stubs/server) once for the whole test run, before the first test. */
public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start(Integer.getInteger("stub.port", 18080), Integer.getInteger("stub.sslport", 18443));
	}
}
