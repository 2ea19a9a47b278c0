/*
 * Checks the study-time upload body that ResponseParser.buildStudyTimeXml builds from
 * StudyDataDao.queryLearnRecords for one user, and that deleteResultsByUid clears only that user's
 * rows. Records for two users go in through PlayerStatReporter after a courseware row is saved for
 * u1. That saved row is what lets the node carry the course id as subjectID, and the agent id
 * comes from AppPreferences.
 */
package com.obdera.chinaacc.jijiao.pad.e.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obdera.chinaacc.jijiao.pad.AppTestSupport;
import com.obdera.chinaacc.jijiao.pad.db.CourseCwareDao;
import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.DownloadItem;
import com.obdera.chinaacc.jijiao.pad.player.record.PlayerStatReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The study-time upload (SetHistory) as the course list and the history build it, and the delete after it. */
@RunWith(RobolectricTestRunner.class)
public class StudyTimeXmlTest {

	@Test
	public void aUsersRecordsGoAsNodesWithTheLastPositionInSecondsAndOnlyTheirsAreDeleted() {
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.openDatabase();
		AppPreferences.setAgentId("1101");
		DownloadItem cware = new DownloadItem();
		cware.setCourseId("C2015");
		cware.setCwId("C2015-101");
		cware.setCwareId("CW101");
		CourseCwareDao.saveCourseCware("u1", cware);
		PlayerStatReporter recorder = new PlayerStatReporter(app, "u1", "C2015-101", "CW101");
		recorder.reportEventOnce("1001", 0);
		// A position of 61500 ms reported here comes out in the node as LastPlayTime 62, so the
		// stored milliseconds are sent as seconds, with 61.5 rounded up.
		recorder.reportEvent("1001", 61500);
		recorder.reportProgress("1001", "C2015-101", 300, "u1");
		// A second user's record on the same courseware must be absent from u1's XML and must
		// survive u1's delete.
		new PlayerStatReporter(app, "u2", "C2015-101", "CW101").reportProgress("1002", "C2015-101", 60, "u2");

		String xml = ResponseParser.buildStudyTimeXml(app, StudyDataDao.queryLearnRecords("u1"));
		// The pattern pins the order of the elements; DeviceID and CreateTime vary from run to
		// run, so they are matched only by character class.
		assertTrue(xml, xml.matches("<\\?xml .*\\?><ret><DeviceID>\\w+</DeviceID><Source>1</Source><Node><_id>1</_id>"
				+ "<courseid>C2015-101</courseid><agentID>1101</agentID><subjectID>C2015</subjectID><VideoID>1001"
				+ "</VideoID><CreateTime>[-0-9: ]+</CreateTime><Time>300</Time><UID>u1</UID><LastPlayTime>62"
				+ "</LastPlayTime></Node></ret>"));

		StudyDataDao.deleteResultsByUid("u1");
		assertFalse(StudyDataDao.hasResults("u1"));
		assertTrue(StudyDataDao.hasResults("u2"));
	}
}
