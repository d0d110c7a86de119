package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays the launcher, then the game's Lua side, under Robolectric. Run by the README's
 * start command (surefire's default pattern leaves it out of the tests). It prints what reaches
 * Lua and saves the game's window as target/game-window.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class LaunchGame {
    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN, Uri.parse("penguinevolution://open"));
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent started = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity started " + started + ", finishing: " + splash.isFinishing());
        LoveActivity game = Robolectric.buildActivity(LoveActivity.class, started).setup().get();

        // The game's Lua hands over its event callback, then sends a task through a plug-in.
        TPNEnvironment.changeRuntimeEventDispatcher(event -> System.out.println("Lua got event " + event));
        TPNEnvironment.dispatchTask(runtime -> System.out.println("Task ran on Lua state " + runtime.getLuaState()));
        LoveActivityTest.awaitQueued();
        LoveActivityTest.flush(game);

        View window = game.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/game-window.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Game window (" + window.getWidth() + "x" + window.getHeight() + ") saved to " + file.getAbsolutePath());
    }
}
