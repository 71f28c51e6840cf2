/*
 * Reads the two fields when the button is pressed and sends them as query parameters to the login
 * service; getServiceResponse leads to a request for requesturl() whose parsed answer arrives in
 * resposeurl(). A true success stores the username and moves on to the event list, and any other
 * answer puts the server's message under the form.
 */
package com.solvalia.loginregister;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvalia.R;
import com.solvalia.services.BcalendarActivityHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the events server whether the typed pair is a user; on success stores the username under
 * "Login" and opens the event list, else shows the server's message.
 */
public class Login extends BcalendarActivityHandler {

	private EditText loginusername;
	private EditText loginPassword;
	private TextView login_error;
	/**
	 * Hold the values from the last press; requesturl and resposeurl read them later, so they must
	 * be set before the request starts.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		loginusername = (EditText) findViewById(R.id.loginusername);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		login_error = (TextView) findViewById(R.id.login_error);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				username = loginusername.getText().toString();
				password = loginPassword.getText().toString();
				getServiceResponse();
			}
		});
	}

	@Override
	public String requesturl() {
		// Uri.encode escapes reserved characters, so a password such as a&b is sent as a%26b and
		// cannot add a parameter.
		return System.getProperty("events.server", "http://dev.events-host.example")
				+ "/banglacalendar/services/users/login?data[username]=" + Uri.encode(username)
				+ "&data[password]=" + Uri.encode(password);
	}

	@Override
	public void resposeurl(JSONObject args) {
		try {
			// A missing success field, or a missing message on failure, throws JSONException and
			// ends in the catch below.
			if (args.getBoolean("success")) {
				Map<String,String> mp = new HashMap<String,String>();
				mp.put("username", username);
				setvalue(mp);
				bringEventList();
			} else {
				login_error.setText(args.getString("message"));
			}
		} catch (JSONException e) {
			showLoginTost(e.getMessage());
		}
	}
}
