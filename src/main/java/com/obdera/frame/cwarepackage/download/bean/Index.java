/*
 * Immutable position of a courseware in a two-level list (group, child), used as the key of
 * download tasks and handler messages. Two indexes are equal when both positions match, and
 * hashCode follows the same fields, so it works as a list element or map key.
 */
package com.obdera.frame.cwarepackage.download.bean;

import java.io.Serializable;

/**
 * 课件在列表中的位置（章节序号，章节内视频序号），作为下载任务的索引。
 * 两个位置都相同的索引相等，列表和广播据此对应。
 */
public class Index implements Serializable {

    private static final long serialVersionUID = 1L;

    private int groupPosition;
    private int childPosition;

    public Index(int groupPosition, int childPosition) {
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }

    @Override
    public boolean equals(Object o) {
        // null or any other type is unequal.
        if (!(o instanceof Index)) {
            return false;
        }
        Index other = (Index) o;
        return groupPosition == other.groupPosition && childPosition == other.childPosition;
    }

    @Override
    public int hashCode() {
        // (1, 2) gives 33. Different positions can collide, for example (0, 33), but equals still
        // tells them apart.
        return 31 * groupPosition + childPosition;
    }
}
