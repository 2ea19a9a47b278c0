/*
 * Drives the login form. bindData loads the login types, remotely when the network is up and from
 * a local query otherwise. showLoginTypes then adds one tab per type when there is more than one,
 * and configures the two inputs from the first type. A tab click switches currentType and
 * reconfigures the inputs, restoring a saved username. On a successful login the user ids and
 * login flag are stored, each field is saved with title "2" values encrypted, and the main screen
 * opens.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.db.UserDao;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.ListLoader;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.LoadParams;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.QueryType;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder.RequestType;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.model.AppPreferences;
import com.obdera.chinaacc.jijiao.pad.model.CourseDetail;
import com.obdera.chinaacc.jijiao.pad.model.Option;
import com.obdera.chinaacc.jijiao.pad.preferences.UserPreferences;
import com.obdera.chinaacc.jijiao.pad.ui.ConsultationActivity;
import com.obdera.chinaacc.jijiao.pad.ui.LoginActivity;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.chinaacc.jijiao.pad.ui.RegionActivity;
import com.obdera.chinaacc.jijiao.pad.util.LoginHelper;
import com.obdera.chinaacc.jijiao.pad.util.LoginHelper.LoginCallback;
import com.obdera.chinaacc.jijiao.pad.util.LoginHelper.LoginParams;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.util.KeyUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录视图，按登录方式输入用户名、密码登录
 */
@TypeId(value = R.layout.login_content_holder)
public class LoginView extends ExpandableItem<Object, Object> implements
		OnClickListener {
	@FieldId(value = R.id.logintype_container)
	LinearLayout tabContainer;
	@FieldId(value = R.id.loadingview)
	LoadingView loadingView;
	@FieldId(value = R.id.login_holder_content)
	View contentHolder;
	@FieldId(value = R.id.tv_type_desc)
	TextView usernameDescView;
	@FieldId(value = R.id.tv_type_desc2)
	TextView passwordDescView;
	@FieldId(value = R.id.desc)
	TextView descView;
	@FieldId(value = R.id.ed_username)
	EditText usernameEdit;
	@FieldId(value = R.id.ed_password_)
	EditText passwordEdit;

	@FieldId(value = R.id.iv_delete1)
	ImageView deleteUsernameButton;
	@FieldId(value = R.id.iv_delete2)
	ImageView deletePasswordButton;

	@FieldId(value = R.id.fail_text)
	TextView failText;
	@FieldId(value = R.id.rl_service)
	View serviceView;

	/**
	 * This is the type whose fields the inputs show; it stays null until a list loads, and
	 * submitLogin does nothing while it is null.
	 */
	CourseDetail currentType;

	List<CourseDetail> loginTypes = new ArrayList<CourseDetail>();
	/**
	 * Index of the highlighted tab, which is also that tab's view id; it starts at 0 because
	 * showLoginTypes preselects the first type.
	 */
	int selectedIndex = 0;

	public LoginView(Context context) {
		super(context);
	}

	@Override
	protected View inflateLayout(Context context) {
		return this.createView(context);
	}

	private void showLoginTypes(List<CourseDetail> loginTypes) {
		// The loading view is hidden on every outcome, including the error path.
		loadingView.hide();
		if (loginTypes == null || loginTypes.isEmpty()) {
			showLoadError();
			return;
		}
		this.loginTypes = loginTypes;
		show(contentHolder);
		int count = loginTypes.size();
		// With a single type no tabs are added, so the form shows that type alone.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				TextView tab = createTab(loginTypes, i);
				tabContainer.addView(tab, i);
			}
			highlightTab(0);
		}
		CourseDetail type = loginTypes.get(0);
		currentType = type;
		List<Option> fields = type.getOptions();
		if (fields == null || fields.isEmpty()) {
			showLoadError();
		} else {
			// The first option's content is the username label, and it also keys the saved-value
			// lookup.
			String content = fields.get(0).getContent();
			String username = findSavedUsername(content);
			setupInputs(fields, username);
		}
		CharSequence desc = type.getLoginMemo();
		setDescription(desc);
	}

	private String findSavedUsername(String content) {
		String username = "";
		String uid = UserPreferences.getInstance().getString(
				UserPreferences.lastUidKey, "");
		// With no last uid stored there is nothing to look up, so the username starts empty.
		if (!TextUtils.isEmpty(uid)) {
			username = UserDao.getFieldValue(uid, AppPreferences.getAgentId(),
					content);
		}
		return username;
	}

	/**
	 * A failed remote load falls back to QueryType.QUERY_LOGINTYPE; a failed local load shows the
	 * load error.
	 */
	private void loadLoginTypes(final LoadParams loadParam) {
		final ListLoader loader = new ListLoader<>(loadParam);
		loader.addListener(new LoadListener() {

			@Override
			public void onError(Throwable ex) {
				// Only a non-local load retries, so at most one fallback happens before the error
				// is shown.
				if (loadParam == QueryType.QUERY_LOGINTYPE) {
					showLoginTypes(null);
				} else {
					LoginView.this.loadLoginTypes(QueryType.QUERY_LOGINTYPE);
				}
			}

			@Override
			public void onComplete() {
				List<CourseDetail> result = (List<CourseDetail>) loader.getData();
				showLoginTypes(result);
			}
		});
		loader.reload();
	}

	private void showLoadError() {
		makeInvisible(contentHolder);
		String msg = "没有可用的登录方式";
		// Without a network the message asks the user to connect, instead of reporting that no
		// login type exists.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			msg = "请连接网络";
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private TextView createTab(List<CourseDetail> types, int position) {
		// Zero width with weight 1 gives every tab an equal share of the row.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
				1.0f);
		TextView tab = new TextView(context);
		tab.setText(types.get(position).getTypeName());
		tab.setCompoundDrawablePadding(8);
		tab.setTextColor(Color.parseColor("#666666"));
		// The view id is the tab's position, which onClick passes to selectTab as an index into
		// loginTypes.
		tab.setId(position);
		tab.setOnClickListener(this);
		tab.setGravity(Gravity.CENTER);
		tab.setLayoutParams(params);
		if (position == types.size() - 1) {
			tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			tab.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(
							R.drawable.login_tab_line), null);
		}

		return tab;
	}

	private void setDescription(CharSequence desc) {
		descView.setText(desc);
	}

	private void setupInputs(List<Option> fields, String username) {
		try {
			// fillUsername also clears the password, so switching type never carries a password
			// over.
			fillUsername(username);
			Option usernameOption = fields.get(0);
			usernameDescView.setText(usernameOption.getContent() + ":");
			// A type needs at least two options; with fewer, get(1) throws and the catch shows the
			// load error.
			Option option = fields.get(1);
			String type = option.getTitle();
			// Title "2" makes the second input masked; any other title shows plain text.
			if ("2".equals(type)) {
				this.passwordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				this.passwordEdit
						.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			passwordDescView.setText(option.getContent() + ":");
		} catch (Exception ex) {
			showLoadError();
			ex.printStackTrace();
		}
	}

	@Override
	public void bindData() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// This shared static info is set right before the remote load, with the agent id as
			// its key.
			RequestType.REQUEST_LOGINTYPE.info = new RequestInfo.Builder().setKey(
					AppPreferences.getAgentId()).build();
			loadLoginTypes(RequestType.REQUEST_LOGINTYPE);
		} else {
			loadLoginTypes(QueryType.QUERY_LOGINTYPE);
		}
		// Listeners are bound at once, while the login types may still be loading.
		bindListeners();
	}

	private void bindListeners() {
		this.usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only while its field has text.
				if (s.length() == 0) {
					hide(deleteUsernameButton);
				} else {
					show(deleteUsernameButton);
				}
			}
		});

		this.passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					hide(deletePasswordButton);
				} else {
					show(deletePasswordButton);
				}
			}
		});
		deleteUsernameButton.setOnClickListener(this);
		deletePasswordButton.setOnClickListener(this);

		serviceView.setOnClickListener(this);
		bindFocusListeners();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any id that matches none of the listed resources falls to the last branch and is treated
		// as a tab position.
		if (id == R.id.actionButton) {
			submitLogin();
		} else if (id == R.id.rl_service) {
			// The consultation screen slides in from the bottom; the cast requires the context to
			// be an Activity.
			Intent intent = new Intent(context, ConsultationActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.activity_bottom_in, 0);
		} else if (id == R.id.iv_delete1) {
			usernameEdit.setText("");
			// Clearing either field also hides a visible failure message.
			if (isViewShown(failText)) {
				makeInvisible(failText);
			}
		} else if (id == R.id.iv_delete2) {
			passwordEdit.setText("");
			if (isViewShown(failText)) {
				makeInvisible(failText);
			}
		} else {
			selectTab(id);
		}
	}

	private void submitLogin() {
		if (currentType != null) {

			LoginParams params = new LoginParams();
			params.memberId = this.usernameEdit.getEditableText().toString()
					.trim();
			params.password = this.passwordEdit.getEditableText().toString()
					.trim();
			// The username parameter carries the selected type's login URL, while memberId holds
			// the typed user name.
			params.username = currentType.getLoginUrl();
			params.checkItems = currentType;
			LoginHelper.login(context, params, loginCallback);
		}
	}

	private LoginCallback<Map<String, String>> loginCallback = new LoginCallback<Map<String, String>>() {

		@Override
		public void onSuccess(Map<String, String> result) {
			// The user id must be stored before saveUserInfo, which stamps each saved option with
			// AppPreferences.getUserId.
			AppPreferences.setUserId(result.get("uid"));
			AppPreferences.setMemberId(result.get("MemberID"));
			UserPreferences.getInstance().setBoolean(UserPreferences.isLoginKey, true);
			saveUserInfo();
			openMainActivity();
		}

		@Override
		public void onFailure(String errorMsg) {
			// An empty message leaves the fail text as it was.
			if (!TextUtils.isEmpty(errorMsg)) {
				show(failText);
				failText.setText(errorMsg);
			}

		}
	};

	private void openMainActivity() {
		Bundle bundle = new Bundle();
		// The cast requires the hosting context to be a LoginActivity; its media file is forwarded
		// to the main screen under the region extra.
		bundle.putSerializable(RegionActivity.EXTRA_REGION,
				((LoginActivity) context).getMediaFile());
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.transit_fragment_open, R.anim.anim_left_out);
	}

	private void saveUserInfo() {
		String username = this.usernameEdit.getEditableText().toString().trim();
		String password = this.passwordEdit.getEditableText().toString().trim();
		// Inputs line up with the type's options by index: option 0 gets the user name and option
		// 1 the password.
		String[] inputs = new String[] { username, password };
		List<Option> fields = currentType.getOptions();
		Option option;
		for (int i = 0; i < fields.size(); i++) {
			option = fields.get(i);
			option.setCode(AppPreferences.getUserId());
			option.setType(AppPreferences.getAgentId());
			String input = inputs[i];
			String type = option.getTitle();
			// 类型为2的字段加密后保存
			if ("2".equals(type)) {
				try {
					// Encryption uses a key obtained from the context; if it throws, the option
					// keeps its previous remark and is still saved.
					String key = KeyUtils.getKey(context);
					String content = CryptoUtils.encrypt(key, input);
					option.setRemark(content);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				option.setRemark(input);
			}
			UserDao.saveUserField(option);
		}
	}

	private void selectTab(int id) {
		// Clicking the tab that is already selected does nothing.
		if (selectedIndex != id) {
			// Example with three tabs, selecting 0: every tab is reset to grey with a divider, tab
			// 0 is highlighted, and the last tab's divider is then removed because the last tab is
			// not the selection.
			resetTabs();
			highlightTab(id);
			int count = tabContainer.getChildCount();
			if (id != count - 1) {
				TextView lastTab = (TextView) tabContainer
						.getChildAt(count - 1);
				lastTab.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			}
			currentType = loginTypes.get(id);
			List<Option> fields = currentType.getOptions();
			if (fields == null || fields.isEmpty()) {
				showLoadError();
			} else {
				setupInputs(fields, findSavedUsername(fields.get(0).getContent()));
			}
			// This is updated even when the new type has no fields, so the clicked tab stays
			// selected after a load error.
			selectedIndex = id;
		}
	}

	private void resetTabs() {
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabContainer.getChildAt(i);
			resetTabStyle(tab);
		}
	}

	private void highlightTab(int id) {
		TextView tab = (TextView) tabContainer.getChildAt(id);
		tab.setTextColor(Color.parseColor("#008EE8"));
		int count = tabContainer.getChildCount();
		// The last tab gets only the bottom switch underline; any other tab keeps its right
		// divider as well.
		if (id == count - 1) {
			tab.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					context.getResources().getDrawable(
							R.drawable.login_tab_line_switch));
		} else {
			tab.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					context.getResources().getDrawable(
							R.drawable.login_tab_line),
					context.getResources().getDrawable(
							R.drawable.login_tab_line_switch));
		}
	}

	private void resetTabStyle(TextView tab) {
		// Resetting gives every tab a right divider, the last one included; selectTab strips it
		// from the last tab afterwards when needed.
		tab.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				context.getResources().getDrawable(R.drawable.login_tab_line),
				null);
		tab.setTextColor(Color.parseColor("#666666"));
	}

	private void fillUsername(String username) {
		usernameEdit.setText(username);
		passwordEdit.setText("");
	}

	private void bindFocusListeners() {
		// Any focus change, gained or lost, hides the failure message.
		usernameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				makeInvisible(failText);
			}
		});
		passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				makeInvisible(failText);
			}
		});
	}
}
