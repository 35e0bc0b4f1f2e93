/*
 * Prints resource details to standard output under Robolectric and asserts nothing. It prints the
 * app's label, then each top-level child of the add-beer layout as entry name, view class and
 * text, then the container choices joined by commas.
 */
package com.velredex.remembeer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Loads the app and prints its label, the add-beer screen's views and the container choices. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("App: " + app.getApplicationInfo().loadLabel(app.getPackageManager()));
        // The throwaway FrameLayout lets the root's layout attributes resolve, and false keeps the
        // inflated view detached from it.
        ViewGroup screen = (ViewGroup) LayoutInflater.from(app).inflate(R.layout.addbeer, new FrameLayout(app), false);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            // Views that are not TextViews print an empty text.
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
            // Each child needs an id for the entry-name lookup to succeed.
            System.out.println(app.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ") " + text);
        }
        System.out.println("Containers: " + String.join(", ", app.getResources().getStringArray(R.array.containers)));
    }
}
