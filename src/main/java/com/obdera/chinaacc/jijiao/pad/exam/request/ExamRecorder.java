/*
 * Uploads a finished paper's answers and turns the server's XML reply into an ExamResult. submit
 * checks the network, queues an ExamUploadRequest and returns; Volley then calls ResponseListener
 * or ErrorListener, which share this object's success, score, fullMarks, message and
 * correctAnswers fields. On a reply, parseResponse fills those fields and buildResult marks every
 * question as submitted and counts right, wrong and empty answers. A successful scored result is
 * stored through ExamDao.insertRecord before the ResultListener receives it. Call
 * setResultListener before submit, because the no-network path reports synchronously.
 */
package com.obdera.chinaacc.jijiao.pad.exam.request;

import android.content.Context;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ExamRecorder {

	public interface ResultListener {
		void onResult(ExamResult result, boolean success);
	}

	private Context context;
	private String uid;
	private String sid;
	private String examId;
	private String agentId;
	private List<ExamQuestion> questions;
	private String costTime;
	private int examType;

	private ResultListener resultListener;

	/**
	 * Starts true and is only ever cleared, by a missing network, a request error or a parse
	 * failure.
	 */
	private boolean success = true;
	private float score;
	private float fullMarks;

	private String message;

	private List<String> correctAnswers;

	private ExamPaper paper;

	/**
	 * examId is read from the paper here, so paper must not be null.
	 */
	public ExamRecorder(Context context, String uid, String sid, String agentId,
			ExamPaper paper, List<ExamQuestion> questions, String costTime,
			int type) {
		this.context = context;
		this.uid = uid;
		this.sid = sid;
		this.agentId = agentId;
		this.examId = paper.getExamId();
		this.questions = questions;
		this.costTime = costTime;
		this.examType = type;
		this.paper = paper;
	}

	/**
	 * Without a network the listener is called at once with a null result and nothing is sent.
	 * Otherwise the outcome arrives later through one of the inner listeners.
	 */
	public void submit() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			ExamUploadRequest request = new ExamUploadRequest(
					new ResponseListener(), new ErrorListener());
			request.prepareBody(uid, agentId, examId, questions, context);
			BaseApplication.getInstance().addToRequestQueue(request);
		} else {
			success = false;
			if (resultListener != null) {
				resultListener.onResult(null, success);
			}
		}
	}

	private void saveRecord(ExamResult result) {
		ExamDao.insertRecord(result, uid, sid);
	}

	/**
	 * A transport or server error reports failure with no result and saves no record.
	 */
	class ErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			success = false;
			if (resultListener != null) {
				resultListener.onResult(null, success);
			}
		}

	}

	class ResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String resXml) {
			Logger.info("upload result:", resXml);
			parseResponse(resXml);
			ExamResult result = buildResult();
			// A record is saved only when parsing succeeded and the score is not -1. The listener
			// is called either way and receives the built result even on failure.
			if (success && score != -1) {
				saveRecord(result);
			}
			if (resultListener != null) {
				resultListener.onResult(result, success);
			}
		}

	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Reads UserScore, RightAnswer, FullMarks and Msg from the reply in any order and passes over
	 * other tags. A malformed number or document throws into the catch, which clears success;
	 * fields read before the failure keep their values.
	 */
	private void parseResponse(String resXml) {
		try {
			InputStream is = new ByteArrayInputStream(resXml.getBytes());
			String answerStr = "";
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("UserScore".equals(tag)) {
						String scoreStr = parser.nextText();
						score = Float.parseFloat(scoreStr);
						Logger.info("ExamRecorder", "score=" + score);

					} else if ("RightAnswer".equals(tag)) {
						answerStr = parser.nextText();
						Logger.info("ExamRecorder", "answerStr=" + answerStr);
					} else if ("FullMarks".equals(tag)) {

						String marksStr = parser.nextText();
						fullMarks = Float.parseFloat(marksStr);

					} else if ("Msg".equals(tag)) {
						message = parser.nextText();
					}
					break;
				}
				eventType = parser.next();
			}
			// When the reply has no RightAnswer, answerStr stays empty, which gives an empty
			// answer list.
			parseRightAnswers(answerStr);
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

	}

	/**
	 * Answers are checked only when their count equals the question count, pairing them by
	 * position. Otherwise only questions with status 0 are counted as empty and finished stays
	 * false. Either way every question is marked submitted and its answer shown.
	 */
	private ExamResult buildResult() {
		float correctRate = 0;
		int correct = 0;

		int wrong = 0;
		int empty = 0;
		boolean finished = false;

		int total = questions.size();
		// the answer list is missing when the response could not be parsed
		int length = correctAnswers == null ? 0 : correctAnswers.size();

		if (length == total) {
			finished = true;
			for (int i = 0; i < length; i++) {
				ExamQuestion eq = questions.get(i);
				int status = eq.checkAnswer(correctAnswers.get(i));
				if (status == 3) { // right
					correct++;
				} else if (status == 4) { // wrong
					wrong++;
				} else if (status == 0) { // not answered
					empty++;
				}
				eq.setSubmitted(true);
				eq.setShowAnswer(true);
			}
		} else {
			for (ExamQuestion eq : questions) {
				if (eq.getStatus() == 0) {
					empty++;
				}
				eq.setSubmitted(true);
				eq.setShowAnswer(true);
			}
		}

		// For example, a score of 45 with fullMarks 60 gives 0.75, which appears below as 75.0%. A
		// zero on either side leaves the rate at 0.
		if (score != 0 && fullMarks != 0) {
			correctRate = score / fullMarks;
		}

		ExamResult result = new ExamResult();
		result.setTotalCount(total);
		result.setRightCount(correct);
		result.setWrongCount(wrong);// 错题量
		result.setEmptyCount(empty);
		result.setCorrectRate(String.format("%.1f", correctRate * 100) + "%");// 正确率
		result.setCostTime(costTime);
		result.setScore(score);
		result.setFullMarks(fullMarks);
		result.setType(examType);
		result.setExamTitle(paper.getTitle());
		result.setFinished(finished);
		result.setMessage(message);
		return result;
	}

	/**
	 * Expects items separated by $, each holding the answer after its first comma; for example,
	 * "101,A$102,BC" gives [A, BC]. An item without a comma throws, and the catch in parseResponse
	 * then clears success.
	 */
	private void parseRightAnswers(String rightAnswers) {
		if (rightAnswers.trim().length() < 1) {
			correctAnswers = new ArrayList<String>();
			return;
		}
		correctAnswers = new ArrayList<String>();
		String[] parts = rightAnswers.split("\\$");

		for (int i = 0; i < parts.length; i++) {
			String answer = parts[i];
			String[] answers = answer.split(",");
			answer = answers[1];
			correctAnswers.add(answer);
		}
	}

}
