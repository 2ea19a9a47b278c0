/*
 * Shared static FIFO of download TaskRecords, keyed by courseware id plus Index. Screens add and
 * remove tasks and read a copy of the queue or the indexes queued for one courseware. The download
 * service takes records in order, marks the active one with setCurrent and removes it with remove
 * once done. A single class lock guards the list, current and the DAO reference, so the UI and
 * service threads see consistent state. Duplicates with the same cwareId and equal Index are
 * refused.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.bean.Index;
import com.obdera.frame.cwarepackage.download.dao.BaseDownloadDao;
import com.obdera.frame.cwarepackage.download.entity.TaskRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务队列：界面加入、暂停的任务和下载服务逐个取出的任务都在这一个队列里（先进先出）。
 * 正在下载的记录留在队列中，直到下载服务将其移除，current 指向它。界面线程和下载服务线程都会用到，所以每个方法都同步。
 */
public class DownloadQueue {

    private static final List<TaskRecord> queue = new ArrayList<TaskRecord>();
    /**
     * Set and cleared only through setCurrent; addTask, removeTask and clear do not change it.
     */
    private static TaskRecord current;
    private static BaseDownloadDao downloadDao;

    public static synchronized void setRecordService(BaseDownloadDao dao) {
        downloadDao = dao;
    }

    public static synchronized BaseDownloadDao getDownloadDao() {
        return downloadDao;
    }

    /**
     * Adds to into the indexes of the queued records of one courseware.
     */
    public static synchronized void load(List<Index> into, String cwareId) {
        for (TaskRecord record : queue) {
            // into.contains relies on Index.equals, so an index already in the list, from this
            // queue or from the caller, is not added twice.
            if (record.getCwareId().equals(cwareId) && !into.contains(record.getIndex())) {
                into.add(record.getIndex());
            }
        }
    }

    /**
     * A record that is already queued (same courseware and index) is not added twice.
     */
    public static synchronized void addTask(TaskRecord task) {
        // Equality here is cwareId plus Index.equals, not the TaskRecord object itself, so a new
        // record for an already queued position is dropped.
        if (find(task.getCwareId(), task.getIndex()) == null) {
            queue.add(task);
        }
    }

    public static synchronized void removeTask(String cwareId, Index index) {
        TaskRecord record = find(cwareId, index);
        if (record != null) {
            // Removes the record that find returned; a missing cwareId and Index pair is silently
            // ignored.
            queue.remove(record);
        }
    }

    /**
     * A copy of the queue in order, never null.
     */
    public static synchronized List<TaskRecord> getQueue() {
        // Returning a copy lets callers iterate without holding the lock, and changes they make to
        // the list do not affect the queue.
        return new ArrayList<TaskRecord>(queue);
    }

    public static synchronized void setCurrent(TaskRecord record) {
        current = record;
    }

    public static synchronized TaskRecord getCurrent() {
        return current;
    }

    public static synchronized void remove(TaskRecord record) {
        queue.remove(record);
    }

    public static synchronized void clear() {
        // Empties the list but leaves current as it was.
        queue.clear();
    }

    /**
     * Called only from synchronized methods, so it reads the list under the class lock. Each
     * queued record must have a non-null cwareId, because equals is called on it.
     */
    private static TaskRecord find(String cwareId, Index index) {
        Iterator<TaskRecord> iterator = queue.iterator();
        while (iterator.hasNext()) {
            TaskRecord record = iterator.next();
            if (record.getCwareId().equals(cwareId) && record.getIndex().equals(index)) {
                return record;
            }
        }
        return null;
    }
}
