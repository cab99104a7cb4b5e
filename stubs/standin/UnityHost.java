/* Stand-in for Unity, which can't run here: under Robolectric it calls the plug-in as the game does. */
package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.galmevel.android.BIWorker;
import com.galmevel.android.GalmeVelExceptionHandler;
import com.galmevel.android.NotificationAlarm;
import com.galmevel.android.R;
import com.unity3d.plugin.downloader.b.DownloaderHttpClient;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void play() throws Exception {
		AnalyticsServer server = new AnalyticsServer(443);
		// AsyncTasks run at once, so each answer has come when its call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The player is a plain Activity that Robolectric creates, not Unity's own player
		// activity, so no Unity engine or game script runs, and each plug-in call below is made
		// directly from this test.
		Activity player = Robolectric.setupActivity(Activity.class);
		player.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dplay"));
		shadowOf(getMainLooper()).idle();

		R.setContext(player);
		GalmeVelExceptionHandler.SetupHandler("dev-token", "game-token", "player-1", true);
		BIWorker worker = new BIWorker(player);
		worker.startup("game-token", "dev-token", "BIObject", true, 48.8f, 2.3f);
		worker.doLog();
		shadowOf(getMainLooper()).idle();
		worker.shutdown();

		new NotificationAlarm(player).postNotification(1, "Come back", "Daily reward", "Your reward is waiting", 3600);
		ShadowAlarmManager alarms = shadowOf(player.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(getMainLooper()).idle();
		Notification shown = shadowOf(player.getSystemService(NotificationManager.class)).getNotification(1);

		Thread crash = new Thread(() -> { throw new IllegalStateException("out of memory"); });
		crash.start();
		crash.join();

		DownloaderHttpClient downloader = new DownloaderHttpClient();
		downloader.enableLogging("Downloader", Log.INFO);
		downloader.execute(new HttpGet("https://bi-stage.analytics.example/v1/track/"));
		server.stop();

		server.events.forEach(event -> System.out.println("recorded: " + event));
		System.out.println("notification: " + shown.extras.get(Notification.EXTRA_TITLE) + ": " + shown.extras.get(Notification.EXTRA_TEXT));
		System.out.println("downloader log: " + ShadowLog.getLogsForTag("Downloader").get(0).msg);
		System.out.println("R.string(\"app_name\"): " + R.string("app_name"));
	}
}
