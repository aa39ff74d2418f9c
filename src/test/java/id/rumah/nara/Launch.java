/*
 * Starts the activity that the launcher intent names under Robolectric and takes its WebView. It
 * then runs the URL that view last loaded back through the view's own request interceptor. It
 * prints the activity name, the address, and the served type, encoding and byte count.
 */
package id.rumah.nara;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The start: opens the app as the launcher does and prints what its WebView opened. Run: mvn -B -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test public void run() throws Exception {
    Intent launcher = RumahActivityTest.launcher();
    // The class is loaded by the name in the launcher intent, so the printout follows whichever
    // activity the manifest marks as the launcher.
    Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
        .asSubclass(Activity.class), launcher).setup().get();
    WebView web = RumahActivityTest.webOf(activity);
    String address = shadowOf(web).getLastLoadedUrl();
    WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, RumahActivityTest.request(address));
    System.out.println(activity.getClass().getSimpleName() + " opened " + address);
    System.out.println("served " + page.getMimeType() + "; charset=" + page.getEncoding() + ", "
        + page.getData().readAllBytes().length + " bytes");
  }
}
