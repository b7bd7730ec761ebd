package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	@Test
	public void loginScreenShowsAccountAndPasswordFields() {
		login a = launch(login.class).get();
		assertTrue(a.findViewById(R.id.login_edit_account) instanceof EditText);
		assertTrue(a.findViewById(R.id.login_edit_pwd) instanceof EditText);
		assertNotNull(a.findViewById(R.id.login_btn_login));
	}
}
