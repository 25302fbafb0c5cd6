/*
 * Starts the app the way the launcher does and checks that the launch screen finishes and opens
 * the guide on its attendees. The first test also lays the guide's window out at a fixed 480 by
 * 800, prints its title and visible texts, and writes a PNG screenshot; native graphics mode lets
 * drawing produce real pixels. The second test recreates the launch screen mid-launch and expects
 * the recreated instance to open the guide.
 */
package com.sydato.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydato.android.app.activity.LaunchActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.attendees.AttendeesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start as the launcher does it; also the README's start command, which prints what the
 * guide screen shows and saves a screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launchOpensTheBundledGuideOnItsAttendees() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch screen finishing means its start work is done, and startNext then takes the
        // guide intent it started.
        waitFor("the launch task to finish", launch::isFinishing);
        GuideActivity guide = startNext(launch, GuideActivity.class);

        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.moduleContainer) instanceof AttendeesFragment);
        final RecyclerView list = guide.findViewById(R.id.attendeesList);
        // The adapter can be null until the attendees arrive, so it is checked before its count.
        waitFor("the attendees from the API", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        View screen = guide.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 gives every view a size, so texts() and
        // draw work on a real layout.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        List<String> shown = texts(screen);
        System.out.println("Screen: " + guide.getTitle() + " " + shown);
        // containsAll rather than equals, because the screen shows other texts besides the three
        // names.
        assertTrue(shown.containsAll(java.util.Arrays.asList("Alice Adams", "Bob Baker", "Carol Clark")));

        // The bitmap matches the layout size, so the whole screen fits.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        // The path is relative to the working directory; mkdirs creates the screenshots folder if
        // it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        // The title is checked only after the screenshot is written, so the screenshot is saved
        // even if this check fails.
        assertEquals("Attendees", guide.getTitle().toString());
    }

    @Test
    public void aSplashRecreatedWhileLaunchingIsTheOneThatOpensTheGuide() {
        // Only create() is called, so the launch is still running when recreate replaces the
        // activity.
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class).create();
        splash.recreate();
        // splash.get() is evaluated once, when the method reference is made after recreate, so the
        // wait is on the recreated instance.
        waitFor("the recreated splash to finish", splash.get()::isFinishing);
        // startNext on the recreated splash must find the guide intent, so it is the recreated
        // instance that started the guide.
        startNext(splash.get(), GuideActivity.class);
    }
}
