/*
 * onCreate picks the start path from connectivity and the saved flag in the "account" preferences.
 * Manual and automatic sign-in both run through LoginTask, whose null password marks the automatic
 * path. On success the task stores the id, passes this screen's extras on to Main and finishes.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorralio.common.HttpsClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The launcher: signs in with id and password, or with the saved sign-in, and goes on to Main; with no network it
 * opens the offline course list. Push (showUrl),
 * deep links (subj, boardType, boardID, contentsNo, isBefore) and logout come back here.
 */
public class Login extends LorralioActivity {

	EditText idText;
	EditText passwordText;
	CheckBox autoLoginCheck;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		idText = (EditText) findViewById(R.id.etLoginId);
		passwordText = (EditText) findViewById(R.id.etLoginPassword);
		autoLoginCheck = (CheckBox) findViewById(R.id.cbAutoLogin);
		findViewById(R.id.btnLogin).setOnClickListener(this);

		SharedPreferences accountPrefs = getSharedPreferences("account", 0);
		// Prefills the id of the last successful sign-in, or leaves the field empty on first
		// start.
		idText.setText(accountPrefs.getString("id", ""));

		// 네트워크가 없으면 내려받은 강의로 오프라인 학습을 한다.
		if (!isNetworkConnected()) {
			// This screen stays open beneath the offline list, so backing out of that list returns
			// here.
			startActivity(new Intent(this, OfflineStudyMain.class));
		} else if (accountPrefs.getBoolean("saved", false) && getIntent().getIntExtra("isBefore", 0) != 1) {
			// 저장된 로그인이 있으면 자동 로그인한다. (로그인 실패로 돌아온 경우는 제외)
			new LoginTask(accountPrefs.getString("mobileid", ""), null).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btnLogin) {
			return;
		}
		String id = idText.getText().toString().trim();
		String password = passwordText.getText().toString();
		// Only the id is trimmed; the password is sent exactly as typed.
		if (id.equals("")) {
			showToast(getString(R.string.login_empty_id));
		} else if (password.equals("")) {
			showToast(getString(R.string.login_empty_password));
		} else {
			new LoginTask(id, password).execute();
		}
	}

	/** Posts the sign-in; a null password means the saved (automatic) sign-in. */
	class LoginTask extends AsyncTask<Void, Void, JSONObject> {
		String id;
		String password;

		LoginTask(String id, String password) {
			this.id = id;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, so it stays until onPostExecute
			// dismisses it.
			progressDialog = ProgressDialog.show(Login.this, null, "로그인 중 입니다.", true, false);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			LorralioApplication app = (LorralioApplication) getApplication();
			// The automatic sign-in sends only the stored mobileid, the id of the last successful
			// sign-in.
			if (password == null) {
				return app.fetchJson(LorralioApplication.urlPrefix + LorralioApplication.wwwHost
						+ "/main/mlearning/gateMobileAppLoginAuto.crd?mobileid=" + id + "&isNewApp=Y");
			}
			HashMap<String, String> loginParams = new HashMap<String, String>();
			loginParams.put("id", id);
			loginParams.put("password", password);
			loginParams.put("type", "android");
			return new HttpsClient().post(LorralioApplication.urlPrefix + LorralioApplication.wwwHost
					+ "/main/mlearning/gateMobileWebLogin.crd", loginParams, getApplicationContext());
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			progressDialog.dismiss();
			// A null result, or any result other than "OK", fails. The server's message is shown
			// when it has one, else the default text.
			if (result == null || !"OK".equals(result.optString("result"))) {
				String message = result == null ? "" : result.optString("message");
				showToast(message.equals("") ? getString(R.string.login_failed) : message);
				return;
			}

			// 온라인으로 로그인했으니 오프라인 학습(내려받은 강의)에서 벗어난다.
			LorralioApplication.initialized = false;
			SharedPreferences.Editor edit = getSharedPreferences("account", 0).edit();
			edit.putString("id", id);
			// Both keys get the id that just succeeded, so the next automatic sign-in sends it.
			edit.putString("mobileid", id);
			// Only a manual sign-in changes the saved flag, following the checkbox; an automatic
			// one leaves it set.
			if (password != null) {
				edit.putBoolean("saved", autoLoginCheck.isChecked());
			}
			edit.commit();

			// 자동 로그인이면 Main 이 바로 StudyHome 을 띄운다.
			isAutoLogin = password == null;
			Intent intent = new Intent(Login.this, Main.class);
			// The push and deep-link extras that started this screen go on to Main unchanged.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivity(intent);
			// 푸시 알림을 눌러 들어온 경우 알림의 페이지를 보여준다.
			String showUrl = getIntent().getStringExtra("showUrl");
			if (showUrl != null && !showUrl.equals("")) {
				startActivity(new Intent(Login.this, WebPageView.class).putExtra("url", showUrl));
			}
			// Login closes after a success, so going back from Main does not return here.
			finish();
		}
	}
}
