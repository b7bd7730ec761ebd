/*
 * Starts the app from its splash screen, then prints the visible text views of the screen the
 * splash opens; with nobody signed in, that screen must be login.
 */
package com.valvivo.istrip2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): launches the launcher, welcome, against the stand-in, lets the splash
 * run, and prints the screen the app opens.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		System.out.println("stand-in back end at " + server.url());
		welcome w = launch(welcome.class).get();
		// Moves the main looper's clock three seconds on so the splash's delayed start fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(w).getNextStartedActivity();
		// The class is picked from the started intent so the right activity is built from it.
		Class<? extends Activity> cls = next.getComponent().getClassName().equals(login.class.getName()) ? login.class : MainActivity.class;
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		StringBuilder sb = new StringBuilder("screen: " + screen.getClass().getSimpleName() + "\n");
		print(screen.getWindow().getDecorView(), sb, "  ");
		System.out.print(sb);
		assertTrue(screen instanceof login);
	}

	private static void print(View v, StringBuilder sb, String indent) {
		// A view that isn't visible is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Only ids in the app's own package range (top byte 0x7f) are looked up by name; other
			// ids print as blank.
			String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
			sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(id).append(": \"").append(t.getText())
					.append('"').append(t.getHint() != null ? " (hint \"" + t.getHint() + "\")" : "").append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), sb, indent);
			}
		}
	}
}
