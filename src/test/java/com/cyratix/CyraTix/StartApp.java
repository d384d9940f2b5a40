/*
 * Starts StartActivity and builds each activity the screens then launch, one after another, until
 * no launch is left. It then prints the last screen's class name and shown text, and the text of
 * any popup still showing. It asserts nothing; its output shows where the app settles.
 */
package com.cyratix.CyraTix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start command: launches StartActivity in the host as a device would and prints the screen it settles on. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity screen = start(StartActivity.class);
        // The loop ends once no launch is waiting, and idle runs after each screen is built.
        for (Intent intent; (intent = nextIntent()) != null; idle()) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + shown(screen));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only a popup still showing is printed; one already dismissed is skipped.
        if (popup != null && popup.isShowing()) System.out.println("Popup:\n" + String.join("\n", texts(popup.getContentView())));
    }
}
