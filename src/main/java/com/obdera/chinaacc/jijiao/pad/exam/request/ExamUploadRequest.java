/*
 * Sends a user's answers to the server as an XML body in a Volley POST. prepareBody must run
 * before the request is queued: it builds the bytes once with buildXml and keeps them, and getBody
 * hands them to Volley at send time. If building fails, the exception is only printed and body
 * stays null, so the send then fails through getBody.
 */
package com.obdera.chinaacc.jijiao.pad.exam.request;

import android.content.Context;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ExamUploadRequest extends StringRequest {

	/**
	 * Set only by prepareBody, and null until a build succeeds.
	 */
	private byte[] body;
	
	public ExamUploadRequest(Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, "http://exam.example/mobileApi/JxjyUpload/SetExamData", listener,
				errorListener);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// No body means prepareBody failed: the request fails rather than post an empty paper.
		if (body == null) {
			throw new AuthFailureError("answers not written");
		}
		return body;
	}

	/**
	 * After a successful build, logs the whole body, decoded with the platform default charset.
	 */
	public void prepareBody(String uid, String agentId, String examID,
			List<ExamQuestion> questions, Context context) {

		try {
			body = buildXml(uid, agentId, examID, questions, context);
			Logger.info("xml", " --------" + new String(body));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes a UTF-8 document with root ret. DeviceID, Source, examID, agentID and Uid appear
	 * once, followed by one Question element per question holding QID and QAnswer, in list order.
	 * The list is the same one ExamRecorder later checks answers against by position.
	 */
	private byte[] buildXml(String uid, String agentId, String examID,
			List<ExamQuestion> questions, Context context) throws Exception {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String deviceId = DeviceInfo.getDeviceId(context);

		xmlSerializer.setOutput(bos, "UTF-8");
		xmlSerializer.startDocument("UTF-8", true);

		xmlSerializer.startTag("", "ret");

		xmlSerializer.startTag("", "DeviceID");
		xmlSerializer.text(deviceId);
		xmlSerializer.endTag("", "DeviceID");
		
		xmlSerializer.startTag("", "Source");
		xmlSerializer.text("1");
		xmlSerializer.endTag("", "Source");
		
		xmlSerializer.startTag("", "examID");
		xmlSerializer.text(examID);
		xmlSerializer.endTag("", "examID");
		
		xmlSerializer.startTag("", "agentID");
		xmlSerializer.text(agentId);
		xmlSerializer.endTag("", "agentID");
		
		xmlSerializer.startTag("", "Uid");
		xmlSerializer.text(uid);
		xmlSerializer.endTag("", "Uid");

		int length = questions.size();
		for (int i = 0; i < length; i++) {
			ExamQuestion eq = questions.get(i);
			String questionId = eq.getQuestionId();
			String answer = eq.getAnswer();
			xmlSerializer.startTag("", "Question");

			xmlSerializer.startTag("", "QID");
			xmlSerializer.text(questionId);
			xmlSerializer.endTag("", "QID");
			xmlSerializer.startTag("", "QAnswer");
			xmlSerializer.text(answer);
			xmlSerializer.endTag("", "QAnswer");
			xmlSerializer.endTag("", "Question");
		}

		xmlSerializer.endTag("", "ret");
		xmlSerializer.endDocument();
		// The serializer writes into bos, so the bytes are read only after endDocument has closed
		// the open tags and flushed.
		bos.flush();
		bos.close();

		return bos.toByteArray();

	}

}
