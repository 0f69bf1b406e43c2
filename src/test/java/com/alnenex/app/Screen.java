/*
 * Wraps one MainActivity that Robolectric has created, started, resumed and made visible, so tests
 * can act as a user would. Views are found by private field name through reflection, or by the
 * exact label of a Button in the view tree. Each click is followed by running the main looper.
 * Photo picking answers the activity's picker intent with a file Uri and then polls until
 * recognition ends.
 */
package com.alnenex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.robolectric.Robolectric;

/** MainActivity started as the system starts it, with its views and the user's actions. */
final class Screen {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    Screen() {
        // Runs whatever the activity posted while starting before any test reads a view.
        idle();
    }

    /** One of MainActivity's views, by the name of its field. */
    @SuppressWarnings("unchecked")
    <T> T view(String field) throws ReflectiveOperationException {
        // Ties tests to MainActivity's private field names, so renaming a field throws
        // NoSuchFieldException here.
        java.lang.reflect.Field view = MainActivity.class.getDeclaredField(field);
        view.setAccessible(true);
        return (T) view.get(activity);
    }

    String text(String field) throws ReflectiveOperationException {
        return this.<TextView>view(field).getText().toString();
    }

    /** The button that shows this label. */
    Button button(String label) {
        // A depth-first search from the decor view returns the first match or null. click on a
        // label that is not shown throws NullPointerException.
        return find(activity.getWindow().getDecorView(), label);
    }

    private static Button find(View view, String label) {
        // The label must match exactly, so 复制结果 is not found while it shows 已复制.
        if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = find(((ViewGroup) view).getChildAt(i), label);
            if (button != null) return button;
        }
        return null;
    }

    void click(String label) {
        button(label).performClick();
        idle();
    }

    /** Clicks 照片识字, picks the image and waits until it is recognized. */
    Intent pickPhoto(Uri image) throws Exception {
        click("照片识字");
        // Takes the queued picker intent off the list. If the click started no activity for
        // result, this is null and throws.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Returns the file as the picker's result in place of a user's choice.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        awaitPhoto();
        return picker;
    }

    /** Waits, at most 60 s, until 照片识字 is enabled again. */
    void awaitPhoto() throws InterruptedException {
        // 1200 rounds of 50 ms make the 60 s cap. If the button is still disabled then, this
        // returns silently and the caller's assertions decide.
        for (int wait = 0; wait < 1200 && !button("照片识字").isEnabled(); wait++) {
            // Sleeping lets work on other threads progress, then idle runs what they posted to the
            // main looper.
            Thread.sleep(50);
            idle();
        }
    }

    ClipboardManager clipboard() {
        return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** A file's Uri, as the picker hands it on. */
    static Uri photo(String path) {
        // fromFile gives a file: Uri that the content resolver opens directly.
        return Uri.fromFile(new File(path).getAbsoluteFile());
    }

    void idle() {
        // Runs every task due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
