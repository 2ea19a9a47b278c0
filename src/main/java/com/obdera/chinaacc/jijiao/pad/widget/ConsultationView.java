/*
 * Consultation screen whose one behavior is to hand out its embedded title bar's holder, in place
 * of the null that BaseContentView returns.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;

@TypeId(value = R.layout.consultation_layout)
public class ConsultationView extends BaseContentView {

	@FieldId(value = R.id.titlebarholder)
	TitleBar titleBar;

	public TitleBarHolder getTitleBarHolder() {
		return titleBar.getTitleBarHolder();
	}

}
