package com.valvivo.istrip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.MyDbAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

public class LoginTest extends AppTestBase {
	@Test
	public void loginScreenShowsAccountAndPasswordFields() {
		login a = launch(login.class).get();
		assertTrue(a.findViewById(R.id.login_edit_account) instanceof EditText);
		assertTrue(a.findViewById(R.id.login_edit_pwd) instanceof EditText);
	}

	@Test
	public void loginByNameStoresTheAccountAndOpensTheMainTabs() {
		Store.User u = newUser("secret1");
		login a = launch(login.class).get();
		type(a, R.id.login_edit_account, u.loginName);
		type(a, R.id.login_edit_pwd, "secret1");
		click(a, R.id.login_btn_login);
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		AccountInfo info = db.getCurrentLoginAccountInfo();
		db.close();
		assertEquals(u.id, info.getUserId());
		assertEquals(u.loginName, info.getLoginId());
	}
}
