/*
 * Checks the exam history page opened from the exam tab's right title-bar button. graded writes
 * its rows straight into ExamDao before the tab is built.
 */
package com.obdera.chinaacc.jijiao.pad.exam.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamResult;
import com.obdera.chinaacc.jijiao.pad.exam.dao.ExamDao;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExamRecordFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.openDatabase();
	}

	/**
	 * type 1 stands for an official attempt and 0 for a mock one, as the two counters below bear
	 * out.
	 */
	private static void graded(int type, String title) {
		ExamResult result = new ExamResult();
		result.setType(type);
		result.setExamTitle(title);
		result.setScore(80);
		result.setCorrectRate("80.0%");
		result.setCostTime("12:34");
		ExamDao.insertRecord(result, "10001", "S2015");
	}

	@Test
	public void recordsButtonCountsOfficialAndMockAttemptsAndListsThem() throws Exception {
		graded(1, "2015年度正式考试");
		graded(0, "2015年度模拟考试");
		final ExamTab tab = new ExamTab();
		tab.top().findViewById(R.id.rightButton).performClick();
		AppTestSupport.idleUntil("the records", new Callable<Boolean>() {
			public Boolean call() {
				View list = tab.top().findViewById(R.id.lv_record);
				return list != null && ((ListView) list).getAdapter() != null;
			}
		});
		// One row of each type gives 1 on each counter and two rows in the list.
		assertEquals("1", tab.text(R.id.tv_offical_times));
		assertEquals("1", tab.text(R.id.tv_virtual_times));
		ListView list = (ListView) tab.top().findViewById(R.id.lv_record);
		assertEquals(2, list.getCount());
		// The row is built by asking the adapter for position 0, so its text is read without
		// waiting for layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("12:34", ((TextView) row.findViewById(R.id.tv_cost_time)).getText().toString());
	}
}
