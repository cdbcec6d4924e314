/*
 * Stand-in for the Facebook SDK's login screen: asks for a user id and name; OK finishes with
 * RESULT_OK and the extras CallbackManager reads (the user, a fresh token and the asked permissions);
 * Back cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;

import java.util.UUID;

public class LoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText id = new EditText(this), name = new EditText(this);
		id.setHint("user id");
		name.setHint("name");
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtras(getIntent())
					.putExtra(CallbackManager.EXTRA_USER_ID, id.getText().toString())
					.putExtra(CallbackManager.EXTRA_NAME, name.getText().toString())
					.putExtra(CallbackManager.EXTRA_TOKEN, UUID.randomUUID().toString()));
			finish();
		});
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);
		l.addView(id);
		l.addView(name);
		l.addView(ok);
		setContentView(l);
	}
}
