package com.obdera.frame.param;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParamParserTest {

	@Test
	public void decodesTheTokenThatTheStandInServerSends() throws Exception {
		AppTestSupport.startServer();
		String answer = new Scanner(new URL("http://member.example/mapi/auth/token/getToken?appkey=k&version=1.0")
				.openStream(), "UTF-8").useDelimiter("\\A").next();

		JSONObject decoded = new JSONObject(ParamParser.decode(new JSONObject(answer).getString("paramValue")));

		Map<String, String> issued = StubServer.received("token").get(0);
		assertEquals(issued.get("token"), decoded.getString("token"));
		assertEquals(issued.get("longtime"), decoded.getString("longtime"));
		assertEquals("7200", decoded.getString("timeout"));
	}
}
