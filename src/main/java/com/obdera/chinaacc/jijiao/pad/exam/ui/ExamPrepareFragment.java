/*
 * Prepares an exam before it starts. It shows the remaining attempts for a formal exam, or the
 * mock exam text otherwise, and gets the questions ready. The questions come from a saved progress
 * cache, from questions stored through ExamDao, or from a network request that RequestLimiter can
 * hold back. The downloading, downloadSuccess and hasDoneExam flags are shared by initViews,
 * onPause, both response listeners and the start button. The start button launches
 * ExamMainActivity only once downloadSuccess is set, passing either the saved cache to resume or
 * the fresh question list; otherwise a tap downloads again.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamProgressCache;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.DescriptionFragment;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamQuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.request.TikuContentRequest;
import com.obdera.chinaacc.jijiao.pad.exam.util.ExamParamsBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.util.SerializedFileCache;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 考试说明界面
 */
public class ExamPrepareFragment extends ExamBaseFragment {
	private TextView tvLimitTime;
	private TextView tvDescription;
	private TextView tvStart;
	private RelativeLayout rlContainer;
	private TextView tvNoExam;
	private TextView tvSubjectName;

	private String sid;
	private String userId;
	private ExamPaper examPaper;
	private List<ExamQuestion> questions;
	private ExamProgressCache questionCache;
	/**
	 * totalTimes minus usedTimes. Together with totalTimes <= 500 it marks "no attempts left"; a
	 * total above 500 is never blocked.
	 */
	private int remainingTimes;

	/**
	 * Picks between the exam container and the no-exam text in initViews.
	 */
	private boolean showContent = true;
	private boolean downloadSuccess = false;
	/** 是否正在下载试题 */
	private boolean downloading = false;
	/** 本地缓存中 是否已经保存试题 */
	private boolean hasDoneExam = false;

	@Override
	protected void initArgs() {
		super.initArgs();
		inflateLayout(R.layout.exam_activity_prepare);
		userId = AppPreferences.getUserId();
	}

	@Override
	protected void initViews() {
		super.initViews();
		titleBar.hideRightButton();
		titleBar.showRightText();
		titleBar.hideMiddleText();
		tvLimitTime = findView(R.id.tv_limit_time);
		tvDescription = findView(R.id.tv_description);
		tvStart = findView(R.id.tv_start);
		tvNoExam = findView(R.id.tv_no_exam);
		tvSubjectName = findView(R.id.tv_subject_name);
		rlContainer = findView(R.id.rl_container);
		// 无考试
		rlContainer.setVisibility(showContent ? View.VISIBLE : View.GONE);
		tvNoExam.setVisibility(showContent ? View.GONE : View.VISIBLE);

		Bundle bundle = getArgsBundle();
		sid = bundle.getString("sid");
		examPaper = (ExamPaper) bundle.getSerializable("ExamPaper");
		// The paper is required: a missing ExamPaper argument makes this line throw.
		tvSubjectName.setText(examPaper.getSubjectName());
		tvLimitTime.setText(examPaper.getLimitTime() + "′");

		hasDoneExam = hasLocalExam();
		Logger.debug(tag, "hasDoneExam" + hasDoneExam);
		// Both counts are parsed strings, so a non-numeric value throws NumberFormatException
		// here. Example: total 3 and used 3 give 0, which blocks the download, while total 999 and
		// used 999 still download.
		remainingTimes = Integer.parseInt(examPaper.getTotalTimes())
				- Integer.parseInt(examPaper.getUsedTimes());
		if ("正式考试".equals(examPaper.getExamType())) {
			showRemainingTimes(remainingTimes);
		} else {
			showMockExamInfo();
		}
		if (remainingTimes <= 0
				&& Integer.parseInt(examPaper.getTotalTimes()) <= 500) {
			tvStart.setText("你已经没有考试机会了");
		} else {
			// 下载试题
			downloadExam();
		}
	}

	/**
	 * Loads the progress cache for this user and exam and stores it in questionCache as a side
	 * effect. It returns true only when the cache and its question list are both non-null.
	 */
	private boolean hasLocalExam() {
		questionCache = new SerializedFileCache(userId, examPaper.getExamId(),
				activity).load();
		return questionCache == null
				|| questionCache.getQuestions() == null ? false : true;
	}

	@Override
	public void onPause() {
		// With no attempts left (the rule of initViews) nothing is loaded and the hint stays.
		if (remainingTimes <= 0
				&& Integer.parseInt(examPaper.getTotalTimes()) <= 500) {
			return;
		}
		// Reading the cache again refreshes questionCache and hasDoneExam, which startExam relies
		// on to choose resume or a new attempt.
		hasDoneExam = hasLocalExam();
		if (hasDoneExam) {
			downloadSuccess = true;
			tvStart.setText("继续考试");
			downloading = false;
		} else {
			loadLocalExam();
		}
		super.onPause();
	}

	/** 下载 */
	private void downloadExam() {
		tvStart.setText("试题下载中...");
		// Set before any loading starts. onClick refuses to start while it is true, and a
		// response, an error or a successful local load clears it.
		downloading = true;
		// The limiter key is endpoint plus userId plus examId, so each user and exam pair is
		// limited on its own. ResponseListener builds the same key for saveRequestTime, so both
		// strings must stay identical.
		if (RequestLimiter.canRequest(
				1,
				"http://exam.example/mobileApi/JxjyExam/GetExamTikuContent" + userId + examPaper.getExamId())) {
			requestExamTiku();
		} else {
			loadLocalExam();
		}
	}

	@Override
	protected void bindListeners() {
		tvStart.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start:
			// Without attempts the tap is ignored before super.onClick; tv_start is not a title
			// bar id, so nothing is lost.
			if (remainingTimes <= 0
					&& Integer.parseInt(examPaper.getTotalTimes()) <= 500) {
				return;
			}
			if (downloading) {
				showToast("试题正在加载中,请耐心等待！");
				break;
			}
			startExam();
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onRightTextClick() {
		super.onRightTextClick();
		Fragment descriptionFragment = new DescriptionFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ExamPaper", examPaper);
		descriptionFragment.setArguments(bundle);

		// The host is cast to MainActivity. The description is added over container_right and put
		// on the back stack, so onLeftButtonClick's popBackStack removes it.
		android.support.v4.app.FragmentTransaction transaction = ((MainActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.transit_fragment_open,
				0, 0, R.anim.transit_fragment_close);
		transaction.add(R.id.container_right, descriptionFragment);
		transaction.addToBackStack(null);
		transaction.commit();

	}

	/** 进入考试 */
	private void startExam() {
		// A connection is required even to resume from the local cache.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			Toast.makeText(activity,
					"需要联网后才能使用", Toast.LENGTH_SHORT).show();
			return;
		}

		// If downloadSuccess is false, this tap retries the download, which backs the "click to
		// retry" label.
		if (downloadSuccess) { // 本地下载成功
			// 读取本地保存的考试记录 QuestionBeanCache
			if (hasDoneExam) {// 继续上一次考试
				Intent intent = new Intent();
				intent.setClass(activity,
						ExamMainActivity.class);
				// Resume hands over the whole saved cache, while a new attempt gets only the
				// question list.
				intent.putExtra("QuestionBeanCache", questionCache);
				intent.putExtra("ExamPaper", examPaper);
				intent.putExtra("sid", sid);
				startNewActivity(intent);
			} else { // 开始新的一次考试
				startExamActivity();
			}
		} else { // 本地下载失败 需要重新下载
			downloadExam();
		}

	}

	@Override
	protected void initData() {
	}

	// 剩余考试次数
	private void showRemainingTimes(int remainingTimes) {
		tvStart.setBackgroundResource(R.drawable.exam_btn);
		titleBar.setRightText("考试说明");
		String description = "您还有 <font color=red>" + remainingTimes
				+ "</font> 次考试机会";
		tvDescription.setText(Html.fromHtml(description));

		// Totals above 500 count as unlimited, so the remaining count is hidden.
		if (Integer.parseInt(examPaper.getTotalTimes()) > 500) {
			tvDescription.setVisibility(View.GONE);
		}

	}

	// 模拟描述
	private void showMockExamInfo() {
		tvStart.setBackgroundResource(R.drawable.exam_formalexamination_button);
		tvDescription.setText("模考为了更好的通过正式考试");
		titleBar.setRightText("模考说明");
	}

	private void requestExamTiku() {
		String token = AppPreferences.getAgentId();// 拿到token
		String ptime = DateUtils.formatDate(new Date());// 当前的时间
		// Pkey is built from the same ptime that is sent as Ptime, so both must come from this one
		// value.
		String encrypt_pkey = CryptoUtils.encrypt("PKEY_SALT" + token
				+ userId + ptime);
		Map<String, String> params = ExamParamsBuilder.createParams(null);
		params.put("Pkey", encrypt_pkey);
		params.put("Ptime", ptime);
		params.put("agentID", token);
		params.put("uid", userId);
		params.put("examID", examPaper.getExamId());

		TikuContentRequest request = new TikuContentRequest(
				new ResponseListener(), new ErrorListener(), params);
		// Queuing under the fragment's tag lets releaseResources cancel the request.
		BaseApplication.getInstance().addToRequestQueue(request, tag);
	}

	private void loadLocalExam() {
		Logger.debug(tag, "hasDoneExam --------" + hasDoneExam);
		// Saved progress wins. Otherwise the paper is rebuilt from the question ids stored for the
		// exam, and a request is made if none come back.
		if (hasDoneExam) {
			downloadSuccess = true;
			tvStart.setText("继续考试");
			downloading = false;
		} else {
			// 从数据库读取试题
			ArrayList<String> qidsList = ExamDao.queryQuestionIds(examPaper
					.getExamId());
			questions = ExamQuestionBuilder.buildQuestions(activity, qidsList,
					userId);
			// A null or empty rebuild counts as failure and leads to the network request below.
			if (questions == null || questions.size() < 1) {
				downloadSuccess = false;
			} else {
				downloadSuccess = true;
			}
			if (downloadSuccess) {
				Logger.debug(tag, "本地加载成功");
				downloading = false;
				if ("正式考试".equals(examPaper.getExamType())) {
					tvStart.setText("点击开始考试");
				} else {
					tvStart.setText("点击开始模考");
				}
			} else {
				requestExamTiku();
			}
		}
	}

	/**
	 * Rebuilds questions from the response XML. Each Question is saved through ExamDao when its
	 * end tag is reached and gets an index in document order: 0, 1, 2 and so on. Any exception
	 * sets downloadSuccess to false and drops the questions parsed so far, so that a partial paper
	 * is not taken for a download.
	 */
	private void parseQuestions(String xml) {
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "utf-8");

			questions = new ArrayList<ExamQuestion>();
			QuestionBuilder questionBean = null;
			int eventType = parser.getEventType();
			int index = 0;
			// Text values are read with nextText inside START_TAG; all other events only move the
			// parser on.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Question".equals(tagName)) {
						questionBean = new QuestionBuilder();
						questionBean.setExamId(examPaper.getExamId());
					} else if ("QID".equals(tagName)) {
						// Child tags are read only inside a Question element. Outside one,
						// questionBean is null and the exception ends the parse as a failure.
						questionBean.setQuestionId(parser.nextText());
					} else if ("QType".equals(tagName)) {
						// A non-numeric QType or QScore throws, so the whole parse fails as well.
						questionBean.setType(Integer.parseInt(parser.nextText()));
					} else if ("QScore".equals(tagName)) {
						questionBean.setScore(Integer.parseInt(parser
								.nextText()));
					} else if ("QContent".equals(tagName)) {
						questionBean.setContent(parser.nextText());
					} else if ("OptionNum".equals(tagName)) {
						questionBean.setOptionNum(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Question".equals(tagName)) {
						// Saving each question here is what lets loadLocalExam rebuild the paper
						// from ExamDao later.
						ExamDao.saveQuestion(questionBean);
						ExamQuestion question = new ExamQuestion.Builder()
								.withQuestion(questionBean, userId).build();
						question.setIndex(index);
						questions.add(question);
						index++;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadSuccess = false;
			questions = null;
		}

	}

	private void startExamActivity() {
		Intent intent = new Intent();
		intent.setClass(activity, ExamMainActivity.class);
		// Copied into an ArrayList because the field is declared as List and putExtra needs a
		// Serializable value.
		intent.putExtra("questions", new ArrayList<ExamQuestion>(questions));
		intent.putExtra("ExamPaper", examPaper);
		intent.putExtra("sid", sid);
		startNewActivity(intent);
	}

	class ResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Logger.debug(tag, "response=" + response);
			parseQuestions(response);
			// A failed parse leaves questions null, an empty paper counts as failure, and a null
			// first entry is treated the same way.
			if (questions == null || questions.size() <= 0) {
				downloadSuccess = false;
			} else if (questions.get(0) == null) {
				downloadSuccess = false;
			} else {// 缓存url
				// The request time is recorded only on success, under the same key that
				// downloadExam checks.
				RequestLimiter.saveRequestTime(
						"http://exam.example/mobileApi/JxjyExam/GetExamTikuContent" + userId
								+ examPaper.getExamId());
				downloadSuccess = true;
			}
			if (downloadSuccess) {
				if (("正式考试".equals(examPaper.getExamType()))) {
					tvStart.setText("点击开始考试");
				} else {
					tvStart.setText("点击开始模考");
				}
			} else {
				// Status "0" shows the paper's own hint text instead of the retry label.
				if ("0".equals(examPaper.getStatus())) {
					tvStart.setText(examPaper.getHintText());
				} else {
					tvStart.setText("下载试题失败  点击重试");
				}
			}
			Logger.debug(tag, "isDownLoadSueecess=" + downloadSuccess);
			// Cleared in both branches so the start button responds again.
			downloading = false;
		}
	}

	class ErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.debug(tag, "onErrorResponse");
			// Clearing both flags makes the next tap go to startExam, which downloads again.
			downloadSuccess = false;
			downloading = false;
		}
	}

}
