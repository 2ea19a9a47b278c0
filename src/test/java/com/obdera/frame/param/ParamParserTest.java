package com.obdera.frame.param;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamParserTest {

	@Test
	public void decodesTheBase64OfUtf8JsonThatTheServerSends() throws Exception {
		// chosen so that the encoding holds '+' and padding
		String json = "{\"token\":\"令牌?>>\",\"longtime\":\"1700000000\",\"timeout\":\"7200\"}";
		String paramValue = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));

		JSONObject decoded = new JSONObject(ParamParser.decode(paramValue));

		assertEquals("令牌?>>", decoded.getString("token"));
		assertEquals("7200", decoded.getString("timeout"));
	}
}
