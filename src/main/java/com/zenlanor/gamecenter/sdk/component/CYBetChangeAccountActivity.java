/*
 * Shows the recent accounts for this device so the user can switch to one. onCreate shows a
 * progress dialog, builds the views and listeners, then posts the device IMEI to the recent-user
 * endpoint. The response listener fills mRecentLoginUserInfoList, leaving out the last-logged-in
 * account, and initData lays it out as one GridView page per five accounts inside the
 * ScrollLayout. Tapping an account logs in at once when a saved password exists, and otherwise
 * opens the login screen.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybet.platform.sdk.R;
import com.zenlanor.gamecenter.sdk.CYBetAccountManager.OperationType;
import com.zenlanor.gamecenter.sdk.CYBetAutoLoginUtil;
import com.zenlanor.gamecenter.sdk.callback.CYBetLoginCallback;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationErrorCode;
import com.zenlanor.gamecenter.sdk.callback.bean.AuthorizationResult;
import com.zenlanor.gamecenter.sdk.constant.Constants;
import com.zenlanor.gamecenter.sdk.http.SdkHttpTask;
import com.zenlanor.gamecenter.sdk.model.AccountGridViewAdapter;
import com.zenlanor.gamecenter.sdk.model.AccountInfo;
import com.zenlanor.gamecenter.sdk.model.SdkHttpListener;
import com.zenlanor.gamecenter.sdk.model.bean.CYBetHttpResponse;
import com.zenlanor.gamecenter.sdk.thridlogin.CYBetLoginManager;
import com.zenlanor.gamecenter.sdk.ui.OnSnapListener;
import com.zenlanor.gamecenter.sdk.ui.ScreenNumView;
import com.zenlanor.gamecenter.sdk.ui.ScrollLayout;
import com.zenlanor.gamecenter.sdk.ui.ToastMaster;
import com.zenlanor.gamecenter.sdk.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.ProgressUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 切换cybet帐号的Activity
 */
public class CYBetChangeAccountActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Both the page count in initData and the column count of each grid are derived from this
	 * value.
	 */
	public static final int EACH_PAGE_ACCOUNT_NUMBER = 5; // 每页显示的账号数目

	ScreenNumView mScreenNumView;
	private ScrollLayout mScrollLayout;
	private TextView mTitleTV;
	private TextView mUseAnotherAccountTV;
	private ImageView mReturnIcon;
	private List<View> mGridViewList;
	private int mPageNumber;
	AdapterView.OnItemClickListener mOnItemClickListener;
	private int mHistoryAccountNumber;
	private TextView mGetAccountFailureHintTV;

	/**
	 * Filled only by mImeiQueryListener, which clears it before refilling on each SUCCESS
	 * response.
	 */
	List<AccountInfo> mRecentLoginUserInfoList = new ArrayList<AccountInfo>(); // 从服务器获取历史帐号列表

	String mAccessToken;
	String mAccountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cybet_change_account);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ProgressUtil
				.show(this,
						R.string.cybet_getHistoryAccount_progressDialog_title,
						R.string.cybet_getHistoryAccount_progressDialog_message);
		initViews();
		// Must run before the query, because doPost receives mImeiQueryListener as it is now, and
		// the field is null until initListeners assigns it.
		initListeners();
		queryHistoryAccountByImei(CyouUtil.getIMEI(this));
	}

	SdkHttpListener mImeiQueryListener;

	public void queryHistoryAccountByImei(String imeiString) {
		// With no network, the dialog is closed and a NETWORK_ERROR failure tagged CHANGE_ACCOUNT
		// goes straight to the shared callback, and a toast is shown. The screen itself stays
		// open.
		if (!CyouUtil.isNetworkAvailable(CYBetChangeAccountActivity.this)) {
			ProgressUtil.dismiss();
			AuthorizationErrorCode errorCode = new AuthorizationErrorCode();
			errorCode.setAuthorizationType(OperationType.CHANGE_ACCOUNT);
			errorCode.setErrorMessage(getString(R.string.cybet_network_error));
			errorCode
					.setErrorType(AuthorizationErrorCode.AuthorizationErrorType.NETWORK_ERROR);
			sCYBetLoginCallback.onGetAuthorizationCodeFailed(
					CYBetChangeAccountActivity.this, errorCode);
			ToastMaster.makeText(CYBetChangeAccountActivity.this,
					R.string.cybet_network_error, 2000);

		} else {
			// The IMEI is the only parameter sent.
			String url = Constants.IP_ADDRESS + "/user/recent?";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("imei", imeiString);
			SdkHttpTask.doPost(url, params, mImeiQueryListener);
		}

	}

	private void initViews() {

		mScrollLayout = (ScrollLayout) findViewById(R.id.account_list_viewpager);
		mScreenNumView = (ScreenNumView) this.findViewById(R.id.screen_num_view);
		mTitleTV = (TextView) findViewById(R.id.title_textview);
		mUseAnotherAccountTV = (TextView) findViewById(R.id.user_another_account_tv);
		mReturnIcon = (ImageView) findViewById(R.id.return_icon);
		mTitleTV.setText(R.string.cybet_change_account_title);
		mGetAccountFailureHintTV = (TextView) findViewById(R.id.get_account_failure_hint_tv);

		mUseAnotherAccountTV.setOnClickListener(this);
		mReturnIcon.setOnClickListener(this);
		setVisibilityOfAccountLayout(true);

	}

	public void initData() {
		mGridViewList = new ArrayList<View>();
		mHistoryAccountNumber = mRecentLoginUserInfoList.size();
		// 历史帐号页数
		mPageNumber = (int) Math
				.ceil(mHistoryAccountNumber * 1.0 / EACH_PAGE_ACCOUNT_NUMBER);
		mScreenNumView.initScreen(mPageNumber, 0);
		mScreenNumView
				.setDefaultPointerImage(R.drawable.cybetsdk__other_page_indicator_solid);
		mScreenNumView
				.setCurrentPointerImage(R.drawable.cybetsdk_current_page_indicator_solid);
		// Each grid's adapter gets the whole list together with its page index i.
		for (int i = 0; i < mPageNumber; i++) {
			GridView grid = (GridView) getLayoutInflater()
					.inflate(R.layout.cybet_account_history_gridview, null);
			grid.setAdapter(new AccountGridViewAdapter(this,
					mRecentLoginUserInfoList, i));
			grid.setGravity(Gravity.CENTER);

			// With 5 or fewer accounts, the single page has exactly that many columns, so 3
			// accounts give 3 columns. Otherwise every page, including a short last page, has 5
			// columns.
			if (mHistoryAccountNumber <= EACH_PAGE_ACCOUNT_NUMBER) {
				grid.setNumColumns(mHistoryAccountNumber);
			} else {
				grid.setNumColumns(EACH_PAGE_ACCOUNT_NUMBER);
			}
			grid.setClickable(false);
			grid.setFocusable(false);

			grid.setFocusableInTouchMode(false);
			mGridViewList.add(grid);
			mScrollLayout.addView(grid);
			// Uses the listener built in initListeners, which has already run by the time this is
			// reached.
			grid.setOnItemClickListener(mOnItemClickListener);
		}
		mScrollLayout.resetWidth2FullScreen(this);
		// Keeps the page indicator in step with the page the ScrollLayout snaps to.
		mScrollLayout.setOnSnapListener(new OnSnapListener() {
			@Override
			public void onSnap(int screen) {
				mScreenNumView.setCurrentNum(screen);
			}
		});
	}

	private void initListeners() {
		mOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				GridView gridView = (GridView) adapterView;
				if (null == gridView) {
					return;
				}
				AccountGridViewAdapter adapter = (AccountGridViewAdapter) gridView
						.getAdapter();
				if (null == adapter) {
					return;
				}
				// 获取被点击的账号
				final String accountName = adapter.getData()
						.get(position).getAccountName();
				// A saved password lets the account log in directly, without showing the login
				// screen.
				String password = CYBetAutoLoginUtil.getPasswordByAccountName(
						CYBetChangeAccountActivity.this, accountName);
				if (!TextUtils.isEmpty(password)) {
					// The inner callback passes results on to the shared sCYBetLoginCallback
					// through this screen's handler. On success every screen tracked by
					// ScreenManager is finished; on failure this screen stays open.
					CYBetLoginManager cybetLoginManager = new CYBetLoginManager(
							CYBetChangeAccountActivity.this,
							new CYBetLoginCallback() {

								@Override
								public void onGetAuthorizationCodeSuccess(
										final Activity activity,
										final AuthorizationResult result) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											sCYBetLoginCallback
													.onGetAuthorizationCodeSuccess(
															activity, result);
											ScreenManager.getScreenManager()
													.finishAllActivity();
										}
									});
								}

								@Override
								public void onGetAuthorizationCodeFailed(
										final Activity activity,
										final AuthorizationErrorCode code) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											sCYBetLoginCallback
													.onGetAuthorizationCodeFailed(
															activity, code);
										}
									});
								}
							},
							accountName,
							password, true);
					cybetLoginManager.login();
					return;
				} else {
					Intent intent = new Intent(CYBetChangeAccountActivity.this,
							CYBetLoginActivity.class);
					// With a name, the login screen receives it as "account_name". SINGLE_TOP
					// together with CLEAR_TOP reuses an existing login screen in the task and
					// clears the screens above it. Without a name, the screen opens with no extras
					// and no flags.
					if (!TextUtils.isEmpty(accountName)) {
						intent.putExtra("account_name",
								accountName);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
				}

			}
		};

		mImeiQueryListener = new SdkHttpListener() {

			@Override
			public void onResponse(CYBetHttpResponse response) {
				// The dialog is closed on every response, before any parsing.
				ProgressUtil.dismiss();
				if (null != response) {
					try {
						// The account layout is shown first. It is hidden only when the response
						// is null or parsing throws, because the try block returns after initData.
						setVisibilityOfAccountLayout(true);
						JSONObject obj = new JSONObject(response.getResponse());
						String resultString = obj.getString("result");
						// Any other result skips the list update but still reaches initData. On a
						// first response the list is empty, so no page is built and the visible
						// layout stays empty.
						if ("SUCCESS".equalsIgnoreCase(resultString)) {
							// success
							mRecentLoginUserInfoList.clear();
							JSONArray contentJsonArray = obj
									.getJSONArray("info");
							// 获取最近一次登录的cybet账号
							String lastLoginAccountName = CYBetAutoLoginUtil
									.getLastLoginAccountName(CYBetChangeAccountActivity.this);
							for (int index = 0; index < contentJsonArray
									.length(); index++) {
								JSONObject accountInfoJson = (JSONObject) contentJsonArray
										.get(index);
								// 不显示最近一次登录的账号
								if (!AccountInfo
										.parseAccountJson(accountInfoJson)
										.getAccountName()
										.equals(lastLoginAccountName)) {
									mRecentLoginUserInfoList
											.add(AccountInfo
													.parseAccountJson(accountInfoJson));
								}
							}
						}
						initData();
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setVisibilityOfAccountLayout(false);
			}

		};

	}

	/**
	 * 账号列表展示
	 * 
	 * @param showAccounts
	 *            是否展示账号列表还是提示用户没有账号
	 */

	final void setVisibilityOfAccountLayout(boolean showAccounts) {
		// Views are hidden with INVISIBLE rather than GONE, so they keep their layout space.
		if (showAccounts) {
			mGetAccountFailureHintTV.setVisibility(View.INVISIBLE);
			mScreenNumView.setVisibility(View.VISIBLE);
			mScrollLayout.setVisibility(View.VISIBLE);
		} else {
			mGetAccountFailureHintTV.setVisibility(View.VISIBLE);
			mScreenNumView.setVisibility(View.INVISIBLE);
			mScrollLayout.setVisibility(View.INVISIBLE);

		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.return_icon) {
			// onBackPressed does not go through onKeyDown, so this explicit call is the only
			// cancel report for the return icon.
			onCancelCallBack();
			onBackPressed();
		} else if (viewId == R.id.user_another_account_tv) {
			Intent intent = new Intent(
					CYBetChangeAccountActivity.this,
					CYBetLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		// Closing the dialog here means the dialog shown in onCreate does not outlive the screen,
		// whatever path finishes it.
		ProgressUtil.dismiss();
		super.finish();
	}

}
