/*
 * Maps lecture paragraph ids to the second at which each starts. parse turns "id#seconds" lines
 * into items, setPaperList sorts a copy and swaps it in, and the lookups walk that sorted list.
 * Because the list is replaced whole and is never changed once set, a reader iterating it sees one
 * consistent list even while another thread sets a new one.
 */
package com.obdera.frame.player.paper;

import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 讲义段落与视频时间的对应关系。时间表为文本，每行"段落id#开始秒数"。
 */
public class PaperTimeline {

    // 按开始秒数排序；整体替换，播放计时线程外的线程也可写入
    private volatile List<PaperItem> items = new ArrayList<PaperItem>();

    public void setPaperList(List<PaperItem> list) {
        // A copy is sorted, so the caller's list is never reordered, and a null list becomes an
        // empty timeline.
        List<PaperItem> sorted = new ArrayList<PaperItem>();
        if (list != null) {
            sorted.addAll(list);
        }
        Collections.sort(sorted, new Comparator<PaperItem>() {
            @Override
            public int compare(PaperItem a, PaperItem b) {
                // Ascending by start time. Ties keep their input order because Collections.sort is
                // stable.
                return a.seconds - b.seconds;
            }
        });
        items = sorted;
    }

    /**
     * 解析服务器给出的时间表；没有可用条目时保留现有的对应关系
     */
    public void setTimeList(String timeList) {
        List<PaperItem> list = parse(timeList);
        // An empty or unparsable answer leaves the old mapping in place, so one failed fetch does
        // not wipe it.
        if (!list.isEmpty()) {
            setPaperList(list);
        }
    }

    /**
     * 段落的开始秒数，未知段落返回-1
     */
    public int getPaperSeconds(String divID) {
        // Linear search; when an id appears twice, the entry with the earlier start wins because
        // the list is sorted.
        for (PaperItem item : items) {
            if (item.id.equals(divID)) {
                return item.seconds;
            }
        }
        return -1;
    }

    /**
     * 播放到第seconds秒时所在的段落，即开始时间不晚于它的最后一段；还没到第一段时返回""
     */
    public String getPaperIdAt(int seconds) {
        String id = "";
        for (PaperItem item : items) {
            // Example: with items a@0, b@30, c@90, seconds 45 gives b, seconds 90 gives c because
            // a start equal to seconds counts as reached, and -5 gives "". Breaking at the first
            // later start relies on the sort.
            if (item.seconds > seconds) {
                break;
            }
            id = item.id;
        }
        return id;
    }

    public static List<PaperItem> parse(String timeList) {
        List<PaperItem> list = new ArrayList<PaperItem>();
        if (StringUtils.isEmpty(timeList)) {
            return list;
        }
        // Lines split on LF or CRLF. A line is kept only with exactly one '#', a non-empty id and
        // an integer after it, so "p1#12" is kept while "p1#", "#5", "p1#x" and "a#b#c" are
        // dropped.
        for (String line : timeList.split("\r?\n")) {
            String[] parts = line.trim().split("#");
            if (parts.length == 2 && parts[0].length() > 0) {
                try {
                    list.add(new PaperItem(parts[0], Integer.parseInt(parts[1].trim())));
                } catch (NumberFormatException e) {
                    // 跳过无法解析的行
                }
            }
        }
        return list;
    }

    public static class PaperItem {
        public final String id;
        public final int seconds;

        public PaperItem(String id, int seconds) {
            this.id = id;
            this.seconds = seconds;
        }
    }
}
