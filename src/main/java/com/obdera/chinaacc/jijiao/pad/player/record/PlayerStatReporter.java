package com.obdera.chinaacc.jijiao.pad.player.record;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;

public class PlayerStatReporter
{
	private String urlKey;
	private String userId;
	private String courseId;

	/**
	 * The context argument is not stored; only the key, user and course values are kept.
	 */
	public PlayerStatReporter(Context context,String urlKey, String userId,String courseId)
	{
		this.urlKey = urlKey;
		this.userId = userId;
		this.courseId = courseId;
	}


	/**
	 * Overwrites the stored value for this event. Storage errors are printed and dropped, so
	 * callers never see a failure.
	 */
	public void reportEvent(String eventKey, int eventValue)
	{
		try
		{
			StudyDataDao.updatePosition(eventKey, userId, eventValue,urlKey);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The check and the insert are two separate calls, so two calls racing on the same key can
	 * both insert.
	 */
	public void reportEventOnce(String eventKey, int eventValue)
	{
		if(!hasReported(eventKey))
		{
			try
			{
				StudyDataDao.insertPosition(eventKey, userId, eventValue,urlKey);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 both when nothing is stored and when the read throws.
	 */
	public int getEventCount(String eventKey)
	{
		int eventCount = 0;
		try
		{
			eventCount = StudyDataDao.getPlayPosition(eventKey,userId,urlKey);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return eventCount;
	}

	/**
	 * Unlike the other methods, storage exceptions here reach the caller.
	 */
	public boolean hasReported(String eventKey)
	{
		return StudyDataDao.hasPosition(eventKey, userId,urlKey);
	}

	/**
	 * Writes to both result stores. If the first write throws, the second is skipped.
	 */
	public void reportProgress(String eventKey, String key, int eventValue, String description)
	{
		try
		{
			StudyDataDao.insertResultNew(eventKey, userId, eventValue,urlKey);
			StudyDataDao.insertResultAll(eventKey, userId, eventValue,urlKey);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}


}
