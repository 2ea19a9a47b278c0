package com.obdera.chinaacc.jijiao.pad.exam.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.lib.util.UrlUtil;

import java.util.Map;

public class ExamListRequest extends StringRequest {

	public ExamListRequest(Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.GET, UrlUtil.buildUrl("http://exam.example/mobileApi/JxjyExam/GetExam", params),
				listener, errorListener);
	}

}
