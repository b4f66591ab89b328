package cn.garmevio.facechat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import cn.garmevio.framework.MyFramework;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.Backend;

/**
 * The program's start (README: mvn -B test -Pstart). Starts the stub backend and its MQTT broker,
 * launches MainActivity, lets the start-up run, prints the page on top and writes the screen to
 * target/start.png. It starts as a new install, passing the boot guide as a first-time user does;
 * with -Dstart.account=PHONE:PASSWORD that account logs in first (registered when new), so the
 * launch finds its stored token and goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Backend.ensureStarted();
		String account = System.getProperty("start.account", "");
		MainActivityTest.freshInstall();
		if(account.contains(":"))
		{
			MainActivityTest.logIn(MainActivityTest.launch(), account.split(":")[0], account.split(":", 2)[1]);
		}
		MainActivity activity = MainActivityTest.launch();
		System.out.println("page after the boot image: " + MainActivityTest.top());
		MainActivityTest.passBootGuide(activity);
		System.out.println("page on top: " + MyFramework.GetTopPage().getClass().getName());
		// Lets the page switch's animation end, so the screen shows the page alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try(FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
	}
}
