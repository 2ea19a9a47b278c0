/*
 * Records playback events and results for one user and courseware pair. Each call passes its key
 * and value, together with the stored user id and cwId, to StudyDataDao. The write and read
 * methods catch and print any exception so a failing store does not stop the player; hasReported
 * does not catch.
 */
package com.obdera.chinaacc.jijiao.pad.player.record;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.db.StudyDataDao;

public class PlayerStatReporter
{
	private String userId;
	private String cwId;
	private String cwareId;

	/**
	 * The context argument is not stored; only the user, cwID and cwareID values are kept.
	 */
	public PlayerStatReporter(Context context,String userId, String cwId,String cwareId)
	{
		this.userId = userId;
		this.cwId = cwId;
		this.cwareId = cwareId;
	}


	/**
	 * Overwrites the stored value for this key through updatePosition; on an exception the stack
	 * trace is printed and the call returns normally.
	 */
	public void reportEvent(String eventKey, int eventValue)
	{
		try
		{
			StudyDataDao.updatePosition(eventKey, cwId, eventValue,userId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void reportEventOnce(String eventKey, int eventValue)
	{
		// Inserts only when no record exists for the key yet, so repeated calls keep the first
		// value. An exception from hasReported is not caught here.
		if(!hasReported(eventKey))
		{
			try
			{
				StudyDataDao.insertPosition(eventKey, cwId, eventValue,userId);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getEventCount(String eventKey)
	{
		// Stays 0 when the lookup throws, so a failed read looks the same as a zero count.
		int eventCount = 0;
		try
		{
			eventCount = StudyDataDao.getPlayPosition(eventKey,cwId,userId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return eventCount;
	}

	public boolean hasReported(String eventKey)
	{
		return StudyDataDao.hasPosition(eventKey, cwId,userId);
	}

	public void reportProgress(String eventKey, String key, int eventValue, String description)
	{
		try
		{
			// The two inserts run in order; if the first one throws, the second is skipped.
			StudyDataDao.insertResultNew(eventKey, cwId, eventValue,userId);
			StudyDataDao.insertResultAll(eventKey, cwId, eventValue,userId);
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}


}
