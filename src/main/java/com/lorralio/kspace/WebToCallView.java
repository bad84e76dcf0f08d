/*
 * Handles a view-link launch by reading its query parameters into fields, then opening the Login
 * screen, logging out, or running an auto-login request. AutoLoginTask shows a progress dialog,
 * fetches JSON off the UI thread and passes it to handleLoginResult on the UI thread. On success,
 * link values and server fields are copied into superclass state and saved to the "account"
 * preferences, and the device check starts. On any failure, Login opens with isBefore set to 1 and
 * this activity finishes.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class WebToCallView extends LorralioActivity {

	ProgressDialog progressDialog;
	private boolean loginInProgress = false;
	public boolean isReady = false;
	
	private SharedPreferences accountPrefs = null;

	private int counter2 = 0;
	
	/**
	 * All link values start as empty strings; getQueryParameter returns null for any parameter
	 * missing from the link, so after a view launch each may be null.
	 */
	String mobileId = "";
	String extra = "";
	String grcode = "";
	String year2 = "";
	String subject = "";
	String subjectSeq = "";
	String gubunNo = "";
	String gubun3 = "";
	String subNo = "";
	String maSubject = "";
	String menu = "";
	String pType = "";
	String pSubject = "";
	String pUrl = "";
	String pDistCode = "";
	String pAppName = "";
	String pId = "";
	String pPwd = "";
	String resNo = "";
	String targetUrl = "";
	
	private String boardType3 = "";
	private String boardId3 = "";
	private String contentsNo = "";


	final LorralioApplication app2 = (LorralioApplication) getApplication();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent i5 = getIntent();
		boolean isFromKakao = false; //카카오링크 Uri구별

		// Only a view-intent launch fills the fields; any other launch leaves mobileId as ""
		// rather than null, so the check below falls through to auto-login.
		if (Intent.ACTION_VIEW.equals(i5.getAction())) {
			//전달된 URI 가져오기
			final Uri uri = i5.getData();

			// 쿼리(비밀번호 등)는 로그에 남기지 않음
			Log.e("WebToCallView", "uri = " + uri.buildUpon().clearQuery().build().toString());
						
			mobileId = uri.getQueryParameter("id");
			grcode = uri.getQueryParameter("grcode");
			year2 = uri.getQueryParameter("year");
			subject = uri.getQueryParameter("subj");
			subjectSeq = uri.getQueryParameter("subjseq");
			gubunNo = uri.getQueryParameter("gubunno");
			gubun3 = uri.getQueryParameter("gubun");
			subNo = uri.getQueryParameter("subno");
			maSubject = uri.getQueryParameter("massubj");
			menu = uri.getQueryParameter("menu");
			pType = uri.getQueryParameter("p_type");
			pSubject = uri.getQueryParameter("p_subj");
			pUrl = uri.getQueryParameter("p_url");
			pDistCode = uri.getQueryParameter("p_distcode");
			pAppName = uri.getQueryParameter("p_appName");
			pId = uri.getQueryParameter("p_id");
			pPwd = uri.getQueryParameter("p_pwd");
			resNo = uri.getQueryParameter("resno");
			targetUrl = uri.getQueryParameter("targetUrl");
			

			Log.e("WebToCallView", "subj = " + subject);
			// A LINK subject carries board and contents identifiers, which are forwarded to Login
			// below.
			if (subject != null && subject.equals("LINK")) {
				boardType3 = uri.getQueryParameter("boardType");
				boardId3 = uri.getQueryParameter("boardID");
				contentsNo = uri.getQueryParameter("contentsNo");

			} else if (i5.getDataString()!=null&&i5.getDataString().contains("kakaolink")) {
				isFromKakao = true;
			}
		}
	
		// Auto-login needs either an id or gubun equal to "lc"; e.g. a link with gubun=lc and no
		// id still runs AutoLoginTask, while a link with neither goes to the branches below.
		if(mobileId == null && !(gubun3 != null && gubun3.equals("lc"))) {
			Log.e("WebToCallView", "id  was null");
			//외부에서 공지사항으로부터 앱 진입
			if (subject != null && subject.equals("LINK")) {
				Intent i6 = new Intent(getApplicationContext(),
						Login.class);
				// These flags keep Login out of history and clear activities above an existing
				// Login instance; this activity then finishes.
				i6.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i6.putExtra("boardType", boardType3);
				i6.putExtra("boardID", boardId3);
				i6.putExtra("contentsNo", contentsNo);
				i6.putExtra("subj", subject);
				startActivity(i6);
				finish();
			} else if (isFromKakao) { //카카오링크로부터 진입
				Intent i6 = new Intent(getApplicationContext(),
						Login.class);
				i6.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i6);
				finish();
			} else {
				// With no id and no recognized entry, saved auto-login data is cleared and cookie
				// syncing stopped before logging out.
				clearAutoLogin();
				CookieSyncManager.getInstance().stopSync();
				logout();
			}
		} else {

			Log.e("WebToCallView", "id  = " + mobileId);

			AutoLoginTask task = new AutoLoginTask();
			task.execute();
		}		
	}
	


	/**
	 * requestAutoLogin runs on the background thread and handleLoginResult on the UI thread;
	 * progressDialog is created in onPreExecute, so both dismiss calls rely on it being set first.
	 */
	class AutoLoginTask extends AsyncTask<Void,Void,JSONObject> {

		@Override
		protected void onPreExecute() {
			// Indeterminate and cancelable by the user; onCancelled dismisses it if the task is
			// cancelled.
			progressDialog = ProgressDialog.show(WebToCallView.this, null, "로그인 중 입니다.", true, true);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return requestAutoLogin(params);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			handleLoginResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
		}

		protected JSONObject requestAutoLogin(Void... params) {

			SharedPreferences accountPreferences = getSharedPreferences("account", 0);
			String appPwd = accountPreferences.getString("autoAppPwd", "");

			final LorralioApplication app = (LorralioApplication) getApplication();
			
			// Each parameter value is percent-encoded with Uri.encode, so characters such as & or
			// spaces stay inside their value; the scheme and host come from the application
			// object.
			return app.fetchJson(app.urlPrefix + app.wwwHost+ "/main/mlearning/gateMobileAppLoginAuto.crd?mobileid=" +Uri.encode(mobileId) + "&isNewApp=Y&gubun=" + Uri.encode(gubun3) +"&resno=" + Uri.encode(resNo) +"&grcode=" + Uri.encode(grcode) +"&targetUrl=" + Uri.encode(targetUrl));

		}
		
		/**
		 * A null result, a result that is not OK, a status other than 200, or an exception while
		 * reading the JSON all end on the Login screen; only the full success path stores the
		 * session.
		 */
		protected void handleLoginResult(JSONObject result)
		{
			progressDialog.dismiss();
			
			String grcode = "";
			String mobileid = "";
			String loadlogo = "";
			String loadbg = "";
			String id = "";

			if (result != null) {
				
				try {
					Log.e("WebToCallView", "result is " + result);

					// getString and getInt throw JSONException when a key is missing, which jumps
					// to the catch that opens Login.
					if (result.getString("result").equals("OK") 
							&& result.getInt("status") == 200) {
						// Link parameters are copied into superclass fields under unrelated names,
						// e.g. subject into studyTimeText and menu into remarkText; the inline
						// comments give their meaning.
						isFirstRun = true;
						studyTimeText = subject;	//과목 코드
						progressText = year2;		//연도
						scoreText = subjectSeq;		//기수
						gradeText = gubunNo;
						deadlineText = gubun3;		//구분
						startDateText = subNo;
						endDateText = maSubject;
						remarkText = menu;
						
						if (isUpdateRequired) {
							// For pUrl "a?x=1" and pSubject "A B", this yields
							// "a?x=1&p_subj=A%20B&p_distcode=..." followed by the encoded app
							// name.
							latestVersion = pUrl +"&p_subj=" + Uri.encode(pSubject) +
									"&p_distcode=" + Uri.encode(pDistCode) + "&p_appName=" + Uri.encode(pAppName);
						} else {
							latestVersion = pUrl +"&p_subj=" + Uri.encode(pSubject) +
									"&p_distcode=" + Uri.encode(pDistCode) + "&p_appName=" + Uri.encode(pAppName);
							// Auto-navigation is flagged only when a subject is given, it is not
							// MAIN and no menu is set; e.g. subj=C01 with no menu sets
							// isAutoLogin, while subj=C01&menu=2 does not.
							if (studyTimeText == null || studyTimeText.equals("MAIN") ||
									(remarkText != null && !remarkText.equals(""))) { 
								// 메인 진입이거나 메뉴가 지정된 경우 자동 이동하지 않음
							} else {	
								isAutoLogin = true;
							}
						}
						
						Log.e("WebToCallView", "b_url " + latestVersion);

						isScrolling = true;
						// titleText takes the server's returnUrl; a non-empty value here is what
						// later starts the device check in finally.
						titleText = result.getString("returnUrl");
						lastPageFlag = result.getString("practice");
						
						accountPrefs = getSharedPreferences("account", 0);

						id = result.getString("id");
						// mobileid comes from the stored preferences, not the response, so the
						// saved value is rewritten unchanged.
						mobileid = accountPrefs.getString("mobileid", "");
						grcode = result.getString("grcode");
						loadlogo = result.getString("loadlogo");
						loadbg = result.getString("loadbg");

						accountPrefs = getSharedPreferences("account", 0);
						SharedPreferences.Editor edit = accountPrefs.edit();

						edit.putBoolean("saved", true);
						edit.putString("id", id);
						edit.putString("mobileid", mobileid);
						edit.putString("grcode", grcode);
						edit.putString("loadlogo", loadlogo);
						edit.putString("loadbg", loadbg);
						// sortOrder is a superclass field that this method does not set; its
						// current value is saved as mszType.
						edit.putString("mszType", sortOrder);
						edit.putString("practice", lastPageFlag);
						// commit writes synchronously on the UI thread, before the device check
						// starts.
						edit.commit();							

						Log.e("WebToCallView", "----------- web to call ------------");
						Log.e("WebToCallView", "szID = " + mobileid);

					} else {
						if (progressDialog != null){
							progressDialog.dismiss();
						}
						// Clearing isScrolling and titleText keeps the finally block from starting
						// the device check on this path.
						loginInProgress = false;
						isScrolling = false;
						titleText = "";

						Toast.makeText(WebToCallView.this, result.getString("message"), Toast.LENGTH_SHORT).show();

						// Saved auto-login data is cleared, then Login opens with isBefore=1 and
						// this activity finishes.
						clearAutoLogin();

						Intent i3 = new Intent(getApplicationContext(), Login.class);
						i3.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i3.putExtra("isBefore", 1);
						startActivity(i3);
						finish();
					}

				} catch (JSONException e) {
					// A malformed or incomplete response is reported as error -2 and any other
					// exception as -3; both open Login the same way.
					e.printStackTrace();
					Log.i("TEST", "[JSONException]======\n" + e.getMessage());
					Toast.makeText(WebToCallView.this, "[Error -2] 로그인에 실패하였습니다.",	Toast.LENGTH_LONG).show();
					Intent i3 = new Intent(getApplicationContext(), Login.class);
					i3.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i3.putExtra("isBefore", 1);
					startActivity(i3);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("TEST", "[Exception]======\n" + e.getMessage());
					Toast.makeText(WebToCallView.this, "[Error -3] 로그인에 실패하였습니다.", Toast.LENGTH_LONG).show();
					Intent i3 = new Intent(getApplicationContext(), Login.class);
					i3.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i3.putExtra("isBefore", 1);
					startActivity(i3);
					finish();

				} finally {
					// Runs on every path; the device check starts only when isScrolling is true
					// and titleText is non-empty, which the success branch sets and the failure
					// branch clears.
					if(isScrolling && !titleText.equals("")) {
						showNetworkErrorDialog();
					}
				}
			} else {
				// fetchJson gave no result, so Login opens without any message.
				Intent i3 = new Intent(getApplicationContext(), Login.class);
				i3.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i3.putExtra("isBefore", 1);
				startActivity(i3);
				finish();
			}
		}
	}
	
	
	/**
	 * Called from the finally block of handleLoginResult; it only delegates to startDeviceCheck.
	 */
	public void showNetworkErrorDialog() {
		startDeviceCheck();
	}
}
