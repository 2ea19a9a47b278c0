package com.obdera.chinaacc.jijiao.pad.widget;

import com.obdera.chinaacc.jijiao.pad.e.parser.AnnotatedView;

public abstract class BaseContentView extends
		AnnotatedView {

	/**
	 * Every content view subclass answers true unless it overrides this.
	 */
	@Override
	protected boolean shouldAttachToActivity() {
		return true;
	}

	/**
	 * The title bar of the screen; screens with a title bar override this.
	 */
	public TitleBarHolder getTitleBarHolder() {
		return null;
	}
	
}
