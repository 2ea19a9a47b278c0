/*
 * Lists the exam papers for one chapter, identified by sid, split into trial and formal papers,
 * and opens the chosen paper's intro fragment. loadExamList sends a signed request.
 * ExamListResponseListener parses the XML reply with parseExamXml, which stores each paper through
 * ExamDao, then splits the papers with splitExamsByType and redraws with refreshExamList. The two
 * lists, the adapter, currentMode and modeIndex are shared between these steps and the click
 * listeners. The adapter stays null until a reply yields at least one paper, and the mode switch
 * does nothing useful until then.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.adapter.ExamListAdapter;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.ExamIntroFragment;
import com.obdera.chinaacc.jijiao.pad.exam.fragment.ExamOverviewFragment;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;
import com.obdera.chinaacc.jijiao.pad.exam.request.ExamListRequest;
import com.obdera.chinaacc.jijiao.pad.exam.util.ExamParamsBuilder;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.chinaacc.jijiao.pad.ui.fragment.BaseFragment;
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
 * 考试列表选择页面
 */
public class ExamListFragment extends ExamBaseFragment {
	private ListView examListView;
	private ExamListAdapter examAdapter;
	private RadioGroup modeRadioGroup;

	/**
	 * Both lists are filled in place by splitExamsByType and handed to the adapter; they are never
	 * reassigned, only cleared and refilled.
	 */
	private List<ExamPaper> trialExams = new ArrayList<ExamPaper>();
	private List<ExamPaper> officialExams = new ArrayList<ExamPaper>();
	/** 当前的模式：模拟模式或者正考模式 */
	private String currentMode = "";
	/** 当前的模式位置，0表示第一个，1表示第二个标签 */
	private int modeIndex = 0;
	private String userId;
	private String agentId;
	/**
	 * Chapter id from the arguments; it is sent with the list request and passed on to the intro
	 * and overview fragments.
	 */
	private String sid;
	/** 初始化参数 */
	@Override
	protected void initArgs() {
		super.initArgs();
		inflateLayout(R.layout.exam_activity_exam_list);
		// The arguments must hold a ChapterInfo under BaseFragment.EXTRA_KEY; its sid chooses
		// which chapter's exams are loaded.
		Bundle extrasBundle =getArgsBundle();
		ChapterInfo chapterInfo=(ChapterInfo)extrasBundle.getSerializable(BaseFragment.EXTRA_KEY);
		this.sid = chapterInfo.getSid();
		// User and agent ids are read once here and used both in the request signature and in the
		// key given to RequestLimiter.
		userId=AppPreferences.getUserId();
		agentId=AppPreferences.getAgentId();
	}
	/** 初始化视图资源 */
	@Override
	protected void initViews() {
		super.initViews();
		titleBar.setMiddleText("");
		examListView = findView(R.id.lv_select);
		modeRadioGroup= findView(R.id.rg_bottom_menu);
		titleBar.setLeftButtonBackground(R.drawable.screen_explain_btn_close_normal);
	}

	/** 给控件添加监听器 */
	@Override
	protected void bindListeners() {
		examListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes the list that matches currentMode, which is the
				// list the adapter was last given, so rows and papers line up. Any mode other than
				// 正式考试, including the empty starting value, reads the trial list.
				ExamPaper examPaper = null;
				if ("正式考试".equals(currentMode)) {
					examPaper = officialExams.get(position);
				} else {
					examPaper = trialExams.get(position);
				}
				// A paper whose canExam is "0" shows its moreInfo as a toast; the intro fragment
				// is still opened afterwards.
				if ("0".equals(examPaper.getCanExam())) {
					showToast(examPaper.getMoreInfo());
				}
				Fragment intro=new ExamIntroFragment();
				Bundle bundle=new Bundle();
				bundle.putSerializable("ExamPaper",examPaper);
				bundle.putString("sid",sid);
				intro.setArguments(bundle);
				// The intro is added in container_right and put on the back stack, so back returns
				// to this list; the host activity must be a MainActivity for the cast.
				android.support.v4.app.FragmentTransaction transaction=((MainActivity) activity).getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.transit_fragment_open, 0, 0,R.anim.transit_fragment_close);
				transaction.add(R.id.container_right,intro);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		modeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs needs both a network and an adapter; the adapter exists only
				// after refreshExamList has run with at least one paper.
				if(!NetworkUtils.isNetworkAvailable(activity)){
					showToast("请连接网络");
				}else if(examAdapter==null){
					Toast.makeText(ExamListFragment.this.activity, "暂无考试列表", Toast.LENGTH_SHORT).show();
				}else{
					switch (checkedId){
						case R.id.rb_virtual_exam:
							showTrialExams();
							break;
						case R.id.rb_official_exam:
							showOfficialExams();
							break;
					}
				}
			}
		});
	}
	@Override
	public void onPause() {
		// The list is requested again each time this fragment pauses; loadExamList has no other
		// caller in this class.
		super.onPause();
		loadExamList();
	}

	@Override
	protected void onRightButtonClick() {
		// Opens the overview for the same chapter, stacked the same way as the intro fragment in
		// the item click.
		Fragment overview=new ExamOverviewFragment();
		Bundle bundle=new Bundle();
		bundle.putString("sid",sid);
		overview.setArguments(bundle);
		android.support.v4.app.FragmentTransaction transaction=((MainActivity) activity).getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.transit_fragment_open, 0, 0,R.anim.transit_fragment_close);
		transaction.add(R.id.container_right,overview);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	private void showOfficialExams() {
		// modeIndex 1 records the formal tab, so a later refreshExamList redraws the same tab; the
		// adapter must already exist.
		modeIndex = 1;
		currentMode = "正式考试";
		titleBar.setMiddleText("选择正式考试试卷");
		examAdapter.setPapers(officialExams);
		examAdapter.notifyDataSetChanged();
	}
	private void showTrialExams() {
		// modeIndex 0 records the trial tab for later redraws; like showOfficialExams, this needs
		// a non-null adapter.
		modeIndex = 0;
		currentMode = "模拟考试";
		titleBar.setMiddleText("选择模考试卷");
		examAdapter.setPapers(trialExams);
		examAdapter.notifyDataSetChanged();
	}
	/** 加载数据 */
	@Override
	protected void initData() {
		// This only warns when offline; the papers themselves are fetched by loadExamList.
		if(!NetworkUtils.isNetworkAvailable(activity)){
			showToast("请连接网络");
		}
	}
	/** 刷新考试列表状态 */
	private void refreshExamList() {
		// On the first load that yields papers, the adapter is built from whichever lists have
		// entries. With both kinds, the trial list is shown and the tab bar is visible. With only
		// one kind, that list is shown and the tab bar is hidden. With both empty nothing is built
		// and the adapter stays null. On later loads the tab chosen by modeIndex is redrawn with
		// the refilled lists.
		if(examAdapter==null){
			//有模拟考试卷和正式考试卷
			if (officialExams != null &&officialExams.size()>0&& trialExams != null &&trialExams.size()>0) {
				modeIndex=0;
				modeRadioGroup.setVisibility(View.VISIBLE);
				examAdapter = new ExamListAdapter(activity, trialExams);
				examListView.setAdapter(examAdapter);
				currentMode="模拟考试";
				titleBar.setMiddleText("选择模考试卷");
			}else if(trialExams!=null&&trialExams.size()>0&&(officialExams==null||officialExams.size()<1)){//只有模拟考试卷
				modeIndex=0;
				modeRadioGroup.setVisibility(View.GONE);
				examAdapter = new ExamListAdapter(activity, trialExams);
				examListView.setAdapter(examAdapter);
				currentMode="模拟考试";
				titleBar.setMiddleText("选择模考试卷");
			}else if(officialExams!=null&&officialExams.size()>0&&(trialExams==null||trialExams.size()<1)){
				modeIndex=1;
				modeRadioGroup.setVisibility(View.GONE);
				examAdapter = new ExamListAdapter(activity, officialExams);
				examListView.setAdapter(examAdapter);
				titleBar.setMiddleText("选择正式考试试卷");
				currentMode="正式考试";
			}
		}else{
			if (modeIndex == 0) {
				showTrialExams();
			} else {
				showOfficialExams();
			}
		}
	}

	/**
	 * Pull-parses the reply. Each exam start tag creates a paper with hasRecord "0", the known
	 * child tags fill its fields through nextText, and the closing exam tag saves the paper
	 * through ExamDao and appends it. Any exception is caught and printed, and the papers
	 * collected so far are returned. If it fails before the list is created, for example on a null
	 * string, the result is null.
	 */
	private List<ExamPaper> parseExamXml(String examXmlStr) {
		List<ExamPaper> examPapers = null;
		ByteArrayInputStream in;
		try {
			in = new ByteArrayInputStream(examXmlStr.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, "utf-8");
			ExamPaper examPaper = null;
			examPapers = new ArrayList<ExamPaper>();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("exam".equals(name)) {
						examPaper = new ExamPaper();
						examPaper.setHasRecord("0");
					}else if("title".equals(name)){
						examPaper.setTitle(parser.nextText());
					}else if("examID".equals(name)){
						examPaper.setExamId(parser.nextText());
					}else if("isCanExam".equals(name)){
						examPaper.setCanExam(parser.nextText());
					}else if("examTotalTime".equals(name)) {
						examPaper.setTotalTime(parser.nextText());
					}else if("moreInfo".equals(name)) {
						String str = parser.nextText();
						// An empty moreInfo leaves the field unset instead of storing an empty
						// string.
						if (!TextUtils.isEmpty(str)) {
							examPaper.setMoreInfo(str);
						}
					}else if("examType".equals(name)) {
						examPaper.setExamType(parser.nextText());
					}else if("ExamMaxNum".equals(name)) {
						examPaper.setExamMaxNum(parser.nextText());
					}else if("UserExamNum".equals(name)) {
						examPaper.setUserExamNum(parser.nextText());
					}else if("ExamShuoming".equals(name)) {
						examPaper.setDescription(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("exam".equals(name)) {
						ExamDao.saveExamPaper(examPaper);
						examPapers.add(examPaper);
					}
				}
				// After nextText the parser sits on the child's end tag, which matches no case
				// here, so next() moves on to the following element.
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return examPapers;
	}

	private void loadExamList() {
		// Shows the loading indicator; both listeners hide it again.
		showLoading();
		String encodeTime = DateUtils.formatDate(new Date());
		// Pkey is the encryption of a fixed prefix followed by agentId, userId and the formatted
		// time. Ptime sends that same time string, so both values come from the single encodeTime.
		String ptk = "PKEY_SALT_PLACEHOLDER" + agentId + userId + encodeTime;
		String pkey = CryptoUtils.encrypt(ptk);
		Map<String, String> map = ExamParamsBuilder.createParams(null);
		map.put("Pkey", pkey);
		map.put("Ptime", encodeTime);
		map.put("agentID", agentId);
		map.put("uid", userId);
		map.put("sid", sid);

		ExamListRequest examListRequest = new ExamListRequest(
				new ExamListResponseListener(), new ExamListErrorListener(),
				map);
		// The request is queued under the tag "SelectExamActivity"; the reply arrives on
		// ExamListResponseListener or ExamListErrorListener.
		BaseApplication.getInstance().addToRequestQueue(examListRequest, "SelectExamActivity");
	}

	private void splitExamsByType(List<ExamPaper> exams) {
		// A null or empty list returns before the clear calls, so the papers from the previous
		// load stay in place.
		if (null == exams || exams.size() == 0) {
			return;
		}
		officialExams.clear();
		trialExams.clear();
		for (ExamPaper exam : exams) {
			// Only the type 正式考试 counts as formal; every other value, null included, goes to the
			// trial list.
			if ("正式考试".equals(exam.getExamType())) {
				officialExams.add(exam);
			} else {
				trialExams.add(exam);
			}
		}

	}

	class ExamListErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the loading indicator is hidden and the lists and adapter are left as
			// they were.
			hideLoading();
			Logger.info("SelectExamActivity", "onErrorResponse ");
		}

	}

	class ExamListResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			hideLoading();
			Logger.info("SelectExamActivity", "response :" + response);
			// parseExamXml may return null or an empty list; either case skips the split and
			// redraw and leaves the current lists untouched.
			List<ExamPaper> data = parseExamXml(response);
			String url = "http://learning.example/mobileApi/Exam/GetExam"+ userId + agentId;
			// The time of this reply is recorded with RequestLimiter under a key built from the
			// endpoint, userId and agentId, even when no papers were parsed.
			RequestLimiter.saveRequestTime(url);
			if (null != data && data.size() > 0) {
				splitExamsByType(data);
				refreshExamList();
			}
		}

	}
}
