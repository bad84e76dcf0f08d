/*
 * Logs in from an admin view link: onCreate reads the query parameters, then AdminLoginTask always
 * runs, requesting a JSON login result in the background and handling it on the UI thread. On
 * success, the server's id, grcode, logo and background values are saved to the "account"
 * preferences with practice fixed to "Y", and the device check starts from the finally block.
 * Every failure, including a null result, ends in logout; a server rejection also clears
 * auto-login data first.
 */
package com.lorralio.kspace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class WebToCallViewAdmin extends LorralioActivity {
	ProgressDialog progressDialog;
	private boolean loginInProgress = false;
	public boolean isReady = false;

	private SharedPreferences accountPrefs = null;

	private int counter3 = 0;

	String appName = "";
	String id = "";
	String loginType = "";
	String oldYn = "";
	String grcode = "";

	final LorralioApplication app3 = (LorralioApplication) getApplication();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent i5 = getIntent();

		// Fields are filled only for a view intent; otherwise they stay "", and any absent
		// parameter becomes null.
		if (Intent.ACTION_VIEW.equals(i5.getAction())) {

			final Uri uri = i5.getData();

			appName = uri.getQueryParameter("app_name");
			id = uri.getQueryParameter("id");
			loginType = uri.getQueryParameter("login_type");
			oldYn = uri.getQueryParameter("oldyn");
			grcode = uri.getQueryParameter("grcode");
		}

		// The task runs on every launch, even without a view link or an id.
		AdminLoginTask task = new AdminLoginTask();
		task.execute();
	}

	class AdminLoginTask extends AsyncTask<Void, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			// The dialog is created here, before any other callback, so handleLoginResult and
			// onCancelled can dismiss it.
			progressDialog = ProgressDialog.show(WebToCallViewAdmin.this, null, "로그인 중 입니다.", true, true);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			return requestAdminLogin(params);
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

		protected JSONObject requestAdminLogin(Void... params) {

			final LorralioApplication app = (LorralioApplication) getApplication();
			// Every value is percent-encoded, and type=A and loginType=gate are always appended;
			// e.g. appName "my app" becomes app_name=my%20app.
			String uri = app.urlPrefix + app.wwwHost
					+ "/main/gateAdminAppLogin.crd?" + "app_name=" + Uri.encode(appName)
					+ "&id=" + Uri.encode(id) + "&login_type=" + Uri.encode(loginType) + "&oldyn="
					+ Uri.encode(oldYn) + "&grcode=" + Uri.encode(grcode) + "&type=A&loginType=gate";

			return app.fetchJson(uri);
		}

		protected void handleLoginResult(JSONObject result) {
			progressDialog.dismiss();

			String grcode = "";
			String mobileid = "";
			String loadlogo = "";
			String loadbg = "";
			String id = "";

			if (result != null) {

				try {
					// A missing result or status key throws JSONException and ends in logout
					// through the catch.
					if (result.getString("result").equals("OK")
							&& result.getInt("status") == 200) {
						isFirstRun = true;
						isScrolling = true;
						titleText = result.getString("returnUrl");
						// practice is always stored as "Y" here rather than taken from the
						// response.
						lastPageFlag = "Y";

						accountPrefs = getSharedPreferences("account", 0);

						id = result.getString("id");
						// mobileid is reread from preferences, so the stored value stays as it
						// was.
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
						edit.putString("mszType", sortOrder);
						edit.putString("practice", lastPageFlag);
						edit.commit();
					} else {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// Clearing isScrolling and titleText stops the finally block from starting
						// the device check.
						loginInProgress = false;
						isScrolling = false;
						titleText = "";

						Toast.makeText(WebToCallViewAdmin.this,
								result.getString("message"), Toast.LENGTH_SHORT)
								.show();

						// A rejected login clears saved auto-login data before logging out;
						// exceptions and a null result only log out.
						clearAutoLogin();
						logout();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("TEST", "[JSONException]======\n" + e.getMessage());
					Toast.makeText(WebToCallViewAdmin.this,
							"[Error -2] 로그인에 실패하였습니다.", Toast.LENGTH_LONG)
							.show();
					logout();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("TEST", "[Exception]======\n" + e.getMessage());
					Toast.makeText(WebToCallViewAdmin.this,
							"[Error -3] 로그인에 실패하였습니다.", Toast.LENGTH_LONG)
							.show();
					logout();
				} finally {
					// Reached on every path; the device check starts only after the success branch
					// has set a non-empty returnUrl.
					if (isScrolling && !titleText.equals("")) {
						showNetworkErrorDialog();
					}
				}
			} else {
				logout();
			}
		}
	}

	/**
	 * Delegates to startDeviceCheck; it is reached only from the finally block above.
	 */
	public void showNetworkErrorDialog() {
		startDeviceCheck();
	}
}
