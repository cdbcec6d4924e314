/*
 * Stand-in for Google sign-in's sign-in screen: asks for an account id; OK finishes with RESULT_OK,
 * the id and, when a server client id was requested, a fresh id token for it (extras in GoogleSignIn);
 * Back cancels.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class SignInActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText id = new EditText(this);
		id.setHint("account id");
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(v -> {
			String client = getIntent().getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID);
			setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, id.getText().toString())
					.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, client == null ? null : client + "." + UUID.randomUUID()));
			finish();
		});
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(id);
		l.addView(ok);
		setContentView(l);
	}
}
