package com.valvivo.istrip2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvivo.istrip2.model.AccountInfo;
import com.valvivo.istrip2.util.EncryptUtil;
import com.valvivo.istrip2.util.MyDbAdapter;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.Store;

/** Runs the app's screens under Robolectric against the stand-in back end on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StandInServer server = startServer();

	private static StandInServer startServer() {
		try {
			StandInServer s = StandInServer.start(0);
			System.setProperty("istrip.server", s.url());
			System.setProperty("istrip.geocoder", s.url() + "geocode/json?latlng=");
			System.setProperty("istrip.update", s.url() + "apk/");
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int users;

	/** A user of the stand-in, with the MD5 password the app would send. */
	protected static Store.User newUser(String password) {
		users++;
		try {
			return server.store.addUser("user" + System.nanoTime() % 100000 + users, "u" + System.nanoTime() + "@mail.com",
					EncryptUtil.encrypt(password));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs the user in through the login screen, as a person would: the account is then stored
	 * as the app's current account. Help is marked as seen so that it doesn't open on top.
	 */
	protected static void signIn(Store.User u, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().putBoolean("isFirstLogin", true).commit();
		login a = launch(login.class).get();
		type(a, R.id.login_edit_account, u.loginName);
		type(a, R.id.login_edit_pwd, password);
		click(a, R.id.login_btn_login);
		waitFor(a::isFinishing);
	}

	protected static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup();
	}

	/** Lets the main looper run until the condition holds (background threads post to it). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a list's pull-to-refresh header (tapping it refreshes as pulling it does). */
	protected static void pull(ListView l) {
		click(l.getAdapter().getView(0, null, l));
	}

	/** Taps the "more" button of the footer that the list screens build in code. */
	protected static void more(ListView l) {
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		click(((ViewGroup) ((ViewGroup) footer).getChildAt(0)).getChildAt(2));
	}

	/** The app's current account, as MyDbAdapter stores it. */
	protected static AccountInfo account() {
		MyDbAdapter db = new MyDbAdapter(RuntimeEnvironment.getApplication());
		db.open();
		try {
			return db.getCurrentLoginAccountInfo();
		} finally {
			db.close();
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String str(Activity a, int id) {
		return a.getString(id);
	}
}
