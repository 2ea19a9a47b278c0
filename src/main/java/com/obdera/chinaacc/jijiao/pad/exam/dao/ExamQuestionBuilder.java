/*
 * Turns stored question ids into ExamQuestion objects and then sorts them into QuestionGroup
 * lists. buildQuestions loads each id through ExamDao.queryQuestion and stamps the id's position
 * as the question index. groupQuestions then groups by groupId, keeping both group order and
 * question order within each group.
 */
package com.obdera.chinaacc.jijiao.pad.exam.dao;

import android.content.Context;

import com.obdera.chinaacc.jijiao.pad.exam.bean.ExamQuestion;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionBuilder;
import com.obdera.chinaacc.jijiao.pad.exam.bean.QuestionGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExamQuestionBuilder {
	/**
	 * Null or empty input yields an immutable empty list, so callers must not add to the result.
	 * Ids are loaded one database query at a time, in list order.
	 */
	public static List<ExamQuestion> buildQuestions(Context context,
			List<String> questionIds, String examId) {
		List<ExamQuestion> list;
		if (questionIds != null && questionIds.size() != 0) {
			list = new ArrayList<ExamQuestion>();
			int questionSize = questionIds.size();
			for (int i = 0; i < questionSize; i++) {
				String qid = questionIds.get(i);
				QuestionBuilder builder = ExamDao.queryQuestion(qid);
				if (builder != null) {
					// setIndex(i) records the position in questionIds; for example, the third id
					// gets index 2.
					ExamQuestion eq = new ExamQuestion.Builder().setQuestion(
							builder, examId).setIndex(i).build();
					list.add(eq);
				}

			}
		} else {
			list = Collections.emptyList();
		}
		return list;
	}

	public static List<QuestionGroup> groupQuestions(List<ExamQuestion> list) {
		List<QuestionGroup> groups;
		if (list == null || list.size() == 0) {
			// This is the same immutable empty list as in buildQuestions, so callers must not add
			// to it.
			groups = Collections.emptyList();
		} else {
			// LinkedHashMap keeps groups in the order their first question appears. For groupIds
			// a, b, a, the result is group a with two questions, then group b.
			LinkedHashMap<String, ArrayList<ExamQuestion>> map = new LinkedHashMap<String, ArrayList<ExamQuestion>>();
			for (ExamQuestion question : list) {
				String key = question.groupId;
				if (map.containsKey(key)) {
					ArrayList<ExamQuestion> tempList = map.get(key);
					tempList.add(question);
				} else {
					ArrayList<ExamQuestion> tempList = new ArrayList<ExamQuestion>();
					tempList.add(question);
					map.put(key, tempList);
				}
			}
			Set<Map.Entry<String, ArrayList<ExamQuestion>>> set = map.entrySet();
			groups = new ArrayList<QuestionGroup>();
			for (Map.Entry<String, ArrayList<ExamQuestion>> entry : set) {
				QuestionGroup group = new QuestionGroup();
				String key = entry.getKey();
				group.setGroupId(key);
				List<ExamQuestion> questions = entry.getValue();
				group.setQuestions(questions);
				groups.add(group);
			}
		}

		return groups;
	}

}
