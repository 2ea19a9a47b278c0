/*
 * Holds one knowledge point of a video from the knowledge-point API: its ids, its name, the time
 * in the video where it sits, a back time, and the TestID of the quiz tied to it. All values,
 * times included, are the server's strings.
 */
package com.obdera.chinaacc.jijiao.pad.model;

import java.io.Serializable;

/**
 * 视频的一个知识点（知识点接口的 <record>）
 */
public class StudyRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** <PointID> */
	private String pointId;

	/** <VideoID> */
	private String videoId;

	/** <PointName> */
	private String pointName;

	/** <PointTime>，秒 */
	private String pointTime;

	/** <backTime>，秒 */
	private String backTime;

	/** <TestID> */
	private String testId;

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	/**
	 * Seconds as text; parse it before comparing it with a playback position, e.g. "95" is 95 s.
	 */
	public String getPointTime() {
		return pointTime;
	}

	public void setPointTime(String pointTime) {
		this.pointTime = pointTime;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}
}
