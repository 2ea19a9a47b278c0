/*
 * Builds a Volley GET request for the exam list. The given parameters are encoded into the query
 * URL by StringUtils.buildUrl, and the raw response text goes to the listener.
 */
package com.obdera.chinaacc.jijiao.pad.exam.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.lib.util.StringUtils;

import java.util.Map;

public class ExamListRequest extends StringRequest {

	public ExamListRequest(Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.GET, StringUtils.buildUrl("http://exam.example/mobileApi/JxjyExam/GetExam", params),
				listener, errorListener);
	}

}
