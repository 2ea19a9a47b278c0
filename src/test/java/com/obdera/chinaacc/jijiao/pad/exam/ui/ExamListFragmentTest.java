/*
 * Checks the paper list of the exam tab reached through ExamTab. The mock list shows first, and
 * the official radio button retitles the page and swaps in the official papers.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamPaper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamListFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	@Test
	public void tabListsTheCoursePapersByKindAndOpensOne() throws Exception {
		ExamTab tab = new ExamTab();
		ListView papers = (ListView) tab.top().findViewById(R.id.lv_select);
		assertEquals(View.VISIBLE, tab.top().findViewById(R.id.rg_bottom_menu).getVisibility());
		assertEquals("选择模考试卷", tab.text(R.id.middleText));
		assertEquals("2015年度模拟考试", ((ExamPaper) papers.getItemAtPosition(0)).getTitle());
		tab.top().findViewById(R.id.rb_official_exam).performClick();
		assertEquals("选择正式考试试卷", tab.text(R.id.middleText));
		assertEquals(1, papers.getCount());
		assertEquals("2015年度正式考试", ((ExamPaper) papers.getItemAtPosition(0)).getTitle());
		// The official list is already showing, so openPaper(false) taps its first paper without
		// touching the radio buttons.
		tab.openPaper(false);
		assertEquals("2015年度正式考试", tab.text(R.id.tv_subject_name));
	}
}
