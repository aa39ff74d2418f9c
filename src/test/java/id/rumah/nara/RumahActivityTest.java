/*
 * Drives RumahActivity under Robolectric through the routes a user and its page use: the launcher
 * intent, the asset interceptor on its WebViewClient, the JavaScript interface named Rumah,
 * permission answers, activity results, lifecycle changes and window insets. Two helpers play the
 * page's part. bridge invokes an interface method and drains the main looper, and page reads back
 * the last script the activity evaluated, which tests compare with strings built by js. Each test
 * starts from a fresh activity set up in start. After recreation, attach must run again so that
 * activity and web point at the new instance.
 */
package id.rumah.nara;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RumahActivityTest {
  /**
   * CLIP is a well-formed clip id with a bundled asset: it is served as audio/mpeg and plays
   * through to an ok report, and the narration tests reuse it.
   */
  private static final String ORIGIN = "https://appassets.androidplatform.net/", CLIP = "en_aaf4c61ddcc5";
  /**
   * The document a user would pick in the save dialog; document() routes writes to it into memory,
   * so the URI never has to exist.
   */
  private static final Uri DOCUMENT = Uri.parse("content://id.rumah.test/document/lembar.pdf");
  /**
   * Kept so tests can pause, destroy or recreate the activity; after recreate, attach refreshes
   * activity and web from it.
   */
  private ActivityController<RumahActivity> controller;
  private RumahActivity activity;
  private WebView web;

  // Starts the activity that the launcher intent names, as the launcher does.
  @Before public void start() {
    // setup takes the activity through create, start and resume, so the WebView exists and its
    // first load has been requested before any test body runs.
    controller = Robolectric.buildActivity(RumahActivity.class, launcher()).setup();
    attach();
  }

  /**
   * Shared with Launch; asking the package manager means the tests check the manifest's launcher
   * entry rather than assuming the class.
   */
  static Intent launcher() {
    Context context = RuntimeEnvironment.getApplication();
    return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
  }

  private void attach() {
    activity = controller.get();
    web = webOf(activity);
  }

  /**
   * Relies on the content view holding the WebView as its first child; the first test asserts it
   * is the only child.
   */
  static WebView webOf(Activity activity) { return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0); }

  /** Plays the page's part: calls the bridge's public method by name, then lets the main looper run. */
  private void bridge(String name, Object... values) throws Exception {
    Object bridge = shadowOf(web).getJavascriptInterface("Rumah");
    // Every public method with this name is invoked with the same arguments, so they must fit its
    // parameters; a name with no match does nothing at all.
    for (Method method : bridge.getClass().getMethods())
      if (method.getName().equals(name)) { method.setAccessible(true); method.invoke(bridge, values); }
    // Anything the bridge posted to the main looper runs here, before the test reads page().
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The last call the page got; js("notice", "a") is window.notice&&window.notice("a") for plain text. */
  private String page() { return shadowOf(web).getLastEvaluatedJavascript(); }

  private static String js(String name, String... values) {
    // Values are wrapped in plain double quotes with no escaping, and an empty list gives empty
    // parentheses; values that contain quotes need a literal string instead, as in the result
    // test.
    return "window." + name + "&&window." + name + "(" + (values.length == 0 ? "" : "\"" + String.join("\",\"", values) + "\"") + ")";
  }

  /**
   * Advances the main looper clock so delayed callbacks, such as a clip reaching its end, fire
   * inside the test.
   */
  private static void idleFor(int millis) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis)); }

  private static void clipsLastHalfASecond() {
    // Every MediaPlayer source then reports a 500 ms length with no preparation delay, so idling
    // 600 ms passes a clip's end while 200 ms stays inside it.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
  }

  /**
   * Returns the most recently created recognizer; comparing it before and after a call shows
   * whether a new one was made.
   */
  private static SpeechRecognizer recognizer() { return ShadowSpeechRecognizer.getLatestSpeechRecognizer(); }

  /** Answers the activity's last permission request as the dialog would. */
  private ShadowActivity.PermissionsRequest answerMicrophone(int answer) {
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    // Exactly one result is passed, matching a request for the single microphone permission.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer});
    return asked;
  }

  /**
   * Reads from the source tree relative to the working directory, so tests must run from the
   * module root; these bytes are the expected content for served pages and sheets.
   */
  static byte[] asset(String path) throws IOException { return Files.readAllBytes(Paths.get("src/main/assets", path)); }

  static WebResourceRequest request(String url) {
    // A main-frame GET with no headers and no gesture, which is all the interceptor and the URL
    // override check are given here.
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }

  /**
   * Calls the activity's own WebViewClient directly, the same interceptor a real WebView asks for
   * each request.
   */
  private WebResourceResponse serve(String url) {
    return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(url));
  }

  @Test public void launcherOpensTheBundledPageInAFullWindowWebView() {
    assertEquals(RumahActivity.class.getName(), launcher().getComponent().getClassName());
    assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
    int light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
    // Masking keeps other visibility flags out, so only the light status and navigation bar bits
    // are compared.
    assertEquals(light, activity.getWindow().getDecorView().getSystemUiVisibility() & light);
    WebSettings settings = web.getSettings();
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.getDomStorageEnabled());
    // File and content access are both off, so bundled files have to come through the interceptor
    // at ORIGIN.
    assertFalse(settings.getAllowFileAccess());
    assertFalse(settings.getAllowContentAccess());
    assertEquals(ORIGIN + "index.html", shadowOf(web).getLastLoadedUrl());
  }

  @Test public void servesBundledFilesByTypeAndRefusesTheRest() throws Exception {
    WebResourceResponse index = serve(ORIGIN + "index.html");
    assertEquals("text/html", index.getMimeType());
    assertEquals("UTF-8", index.getEncoding());
    assertArrayEquals(asset("index.html"), index.getData().readAllBytes());
    assertEquals("audio/mpeg", serve(ORIGIN + "voice/" + CLIP + ".mp3").getMimeType());
    // Each case differs from a served one in one way: an absent file, a path climbing out of
    // voice, a query string, another host, or plain http. Every one gets a 404 with an empty body.
    for (String url : new String[]{ORIGIN + "missing.html", ORIGIN + "voice/../index.html", ORIGIN + "index.html?week=1",
        "https://example.com/index.html", "http://appassets.androidplatform.net/index.html"}) {
      WebResourceResponse refused = serve(url);
      assertEquals(url, 404, refused.getStatusCode());
      assertEquals(url, 0, refused.getData().readAllBytes().length);
    }
    // True means the WebView does not load the outside address itself.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://example.com/")));
  }

  @Test public void narrationPlaysEveryClipThePageNamesAndReportsTheEnd() throws Exception {
    // Matches each quoted clip id in the bundled page: en, ko or zh, an underscore and twelve
    // lowercase hex digits.
    Matcher clips = Pattern.compile("\"((en|ko|zh)_[0-9a-f]{12})\"")
        .matcher(new String(asset("index.html"), StandardCharsets.UTF_8));
    int count = 0;
    // openFd throws when the asset is absent, so every id the page names must have its mp3 under
    // voice.
    for (; clips.find(); count++) activity.getAssets().openFd("voice/" + clips.group(1) + ".mp3").close();
    // The page names twelve clips, so changing the page's clips means changing this count.
    assertEquals(12, count);
    clipsLastHalfASecond();
    // The arguments are the clip id, a rate of 1.0 and the token 7 that comes back to the page.
    bridge("play", CLIP, 1.0, 7);
    // Nothing is reported while the 500 ms clip is still playing.
    assertNull(page());
    idleFor(600);
    assertEquals(js("clipFinished", "7", "ok"), page());
  }

  @Test public void narrationReportsAMissingClipAndIgnoresMalformedIds() throws Exception {
    clipsLastHalfASecond();
    // Each id breaks the form, with an unknown language, uppercase digits, an extension, or a
    // path. None gets any reply, not even an error.
    for (String clip : new String[]{"fr_aaf4c61ddcc5", "en_AAF4C61DDCC5", "en_aaf4c61ddcc5.mp3", "../index"}) bridge("play", clip, 1.0, 2);
    assertNull(page());
    // This id is well formed but has no bundled asset, so token 3 comes back with error.
    bridge("play", "ko_000000000000", 1.0, 3);
    assertEquals(js("clipFinished", "3", "error"), page());
  }

  @Test public void stopAudioEndsTheClipWithoutAnAnswer() throws Exception {
    clipsLastHalfASecond();
    bridge("play", CLIP, 1.0, 5);
    idleFor(200);
    // Stopping 200 ms into a 500 ms clip means its completion never reaches the page, even after
    // the end time passes.
    bridge("stopAudio");
    idleFor(600);
    assertNull(page());
  }

  @Test public void practiceAsksForTheMicrophoneThenSendsWhatWasHeard() throws Exception {
    // Without the microphone permission, listening first asks for it.
    bridge("listen", "ko-KR");
    ShadowActivity.PermissionsRequest asked = answerMicrophone(PackageManager.PERMISSION_GRANTED);
    assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
    // The recognizer starts only after the grant and carries the language tag the page passed.
    assertEquals("ko-KR", shadowOf(recognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    shadowOf(recognizer()).triggerOnReadyForSpeech(new Bundle());
    assertEquals(js("voiceStatus", "listen", "Sekarang giliranmu. Ucapkan kata atau kalimatnya."), page());
    Bundle results = new Bundle();
    results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("hello", "halo")));
    shadowOf(recognizer()).triggerOnResults(results);
    // Alternatives arrive as a JSON array inside the second string argument, so their inner quotes
    // are escaped; js does no escaping and cannot build this.
    assertEquals("window.voiceStatus&&window.voiceStatus(\"result\",\"[\\\"hello\\\",\\\"halo\\\"]\")", page());
  }

  @Test public void practiceTellsThePageWhyItCannotListen() throws Exception {
    // With on-device recognition reported missing, listen tells the page at once.
    ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(false);
    bridge("listen", "en-US");
    assertEquals(js("voiceStatus", "info", "Pengenalan suara offline belum tersedia di HP ini. Dengarkan contoh, lalu tirukan sendiri."), page());
    ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true);
    bridge("listen", "en-US");
    // A denied request gets its own message.
    answerMicrophone(PackageManager.PERMISSION_DENIED);
    assertEquals(js("voiceStatus", "info", "Latihan tetap bisa dilanjutkan. Dengarkan dan tirukan tanpa mikrofon."), page());
    // With the permission granted up front, later listen calls reach the recognizer without a
    // dialog.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    String language = js("voiceStatus", "info", "Bahasa ini belum siap untuk pengenalan offline di HP ini. Kamu tetap bisa menirukan contohnya.");
    String other = js("voiceStatus", "info", "Suaramu belum terbaca. Dengarkan lagi dan coba saat siap.");
    int[] errors = {SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_CLIENT, SpeechRecognizer.ERROR_NO_MATCH};
    for (int error : errors) {
      bridge("listen", "zh-CN");
      shadowOf(recognizer()).triggerOnError(error);
      // The unsupported-language and client errors share one message, and no match gets the other.
      assertEquals(error == SpeechRecognizer.ERROR_NO_MATCH ? other : language, page());
    }
  }

  @Test public void practiceIgnoresACancelledSessionAndOtherLanguages() throws Exception {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    bridge("listen", "en-US");
    SpeechRecognizer cancelled = recognizer();
    bridge("cancel");
    // cancel destroys the recognizer that listen made.
    assertTrue(shadowOf(cancelled).isDestroyed());
    shadowOf(cancelled).triggerOnReadyForSpeech(new Bundle());
    shadowOf(cancelled).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
    // fr-FR is not an accepted language, so no new recognizer is made; with the cancelled
    // session's late callbacks ignored, the page has received nothing.
    bridge("listen", "fr-FR");
    assertSame(cancelled, recognizer());
    assertNull(page());
  }

  @Test public void saveWritesTheSheetToThePickedDocument() throws Exception {
    // Checks that every combination of weeks 1 and 2, the three languages and the two styles has a
    // bundled sheet.
    for (int week = 1; week <= 2; week++)
      for (String language : new String[]{"en", "ko", "zh"})
        for (String style : new String[]{"tebak", "tebal"}) activity.getAssets().open("sheets/" + week + "-" + language + "-" + style + ".pdf").close();
    // The arguments are week, language, style and whether to print; false takes the save route
    // through the document picker.
    bridge("sheet", 2, "ko", "tebal", false);
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
    // The suggested file name is built from week, language and style.
    assertEquals("Rumah-Bahasa-2-ko-tebal.pdf", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
    // Registered before the result arrives, so the activity's write to DOCUMENT lands in this
    // buffer.
    ByteArrayOutputStream written = document();
    shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
    assertArrayEquals(asset("sheets/2-ko-tebal.pdf"), written.toByteArray());
    assertEquals(js("notice", "PDF sudah disimpan."), page());
  }

  private ByteArrayOutputStream document() {
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    // The shadow resolver hands this stream to whatever opens DOCUMENT for output.
    shadowOf(activity.getContentResolver()).registerOutputStream(DOCUMENT, written);
    return written;
  }

  @Test public void saveWritesNothingWhenCancelledAndTellsWhenTheSheetIsMissing() throws Exception {
    ByteArrayOutputStream written = document();
    bridge("sheet", 1, "en", "tebak", false);
    // A cancelled picker writes nothing and sends no notice.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED,
        new Intent().setData(DOCUMENT));
    assertNull(page());
    // Week 35 passes the checks and still opens the picker, but it has no bundled sheet. After the
    // pick, nothing is written and the page gets the failure notice.
    bridge("sheet", 35, "en", "tebak", false);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
        new Intent().setData(DOCUMENT));
    assertEquals(0, written.size());
    assertEquals(js("notice", "PDF belum tersimpan. Silakan pilih lokasi lain."), page());
  }

  @Test public void savePendingSheetSurvivesRecreation() throws Exception {
    bridge("sheet", 1, "zh", "tebak", false);
    // The request code is taken from the first instance because the result is delivered to the
    // recreated one by hand.
    int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
    controller.recreate();
    attach();
    ByteArrayOutputStream written = document();
    // The new instance still knows which sheet the pending pick was for, so the week 1 zh sheet is
    // written.
    activity.onActivityResult(code, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
    assertArrayEquals(asset("sheets/1-zh-tebak.pdf"), written.toByteArray());
  }

  @Test public void sheetIgnoresInputOutsideTheRules() throws Exception {
    // Weeks 0 and 36 are outside the accepted range, as are the language id and the style tipis.
    // None opens a picker or prints, and the page hears nothing.
    bridge("sheet", 0, "en", "tebak", false);
    bridge("sheet", 36, "en", "tebak", true);
    bridge("sheet", 1, "id", "tebak", false);
    bridge("sheet", 1, "en", "tipis", false);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertNull(page());
  }

  @Test public void printCopiesTheSheetIntoTheCacheOrTellsItFailed() throws Exception {
    // Printing first copies the sheet into the cache under its week-language-style name, with no
    // notice on success.
    bridge("sheet", 1, "en", "tebal", true);
    assertArrayEquals(asset("sheets/1-en-tebal.pdf"), Files.readAllBytes(new File(activity.getCacheDir(), "1-en-tebal.pdf").toPath()));
    assertNull(page());
    // Week 20 has no bundled sheet here, so the copy fails and the page gets the print failure
    // notice.
    bridge("sheet", 20, "en", "tebal", true);
    assertEquals(js("notice", "Cetak belum berhasil. Kamu bisa memilih Simpan PDF."), page());
  }

  @Test public void sheetAdapterSendsTheFileUnchangedWhenEveryPageIsChosen() throws Exception {
    bridge("sheet", 2, "zh", "tebak", true);
    File copy = new File(activity.getCacheDir(), "2-zh-tebak.pdf"), printed = new File(activity.getCacheDir(), "printed.pdf");
    // SheetAdapter is a private nested class, so it is found by name and built through its File
    // constructor.
    Class<?> type = Class.forName(RumahActivity.class.getName() + "$SheetAdapter");
    Constructor<?> make = type.getDeclaredConstructor(File.class);
    make.setAccessible(true);
    PrintDocumentAdapter adapter = (PrintDocumentAdapter) make.newInstance(copy);
    // onLayout counts the pages with PdfRenderer, which Robolectric lacks; the sheet has one page.
    Field pageCount = type.getDeclaredField("pageCount");
    pageCount.setAccessible(true);
    pageCount.setInt(adapter, 1);
    PageRange[][] finished = new PageRange[1][];
    try (ParcelFileDescriptor output = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY
        | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
      // Asking for all pages means the copied file reaches the output byte for byte and the
      // callback reports all pages.
      adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
        @Override public void onWriteFinished(PageRange[] pages) { finished[0] = pages; }
      });
    }
    assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, finished[0]);
    assertArrayEquals(asset("sheets/2-zh-tebak.pdf"), Files.readAllBytes(printed.toPath()));
  }

  @Test public void backAsksThePageAndExitAppFinishes() throws Exception {
    // Back is sent as a down and an up; the page gets androidBack and decides what to do, so the
    // activity stays open.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(js("androidBack"), page());
    assertFalse(activity.isFinishing());
    // exitApp is how the page closes the activity.
    bridge("exitApp");
    assertTrue(activity.isFinishing());
  }

  @Test public void pauseStopsNarrationAndListeningAndTellsThePage() throws Exception {
    clipsLastHalfASecond();
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    bridge("listen", "en-US");
    bridge("play", CLIP, 1.0, 9);
    // Pausing with a clip playing and a recognizer live sends pauseLesson to the page and destroys
    // the recognizer. The clip's end is still unreported after 600 ms.
    controller.pause();
    idleFor(600);
    assertEquals(js("pauseLesson"), page());
    assertTrue(shadowOf(recognizer()).isDestroyed());
  }

  @Test public void pauseKeepsAPendingPermissionRequest() throws Exception {
    bridge("listen", "zh-CN");
    // The permission dialog is still open at pause; answering it afterwards still starts listening
    // in zh-CN.
    controller.pause();
    answerMicrophone(PackageManager.PERMISSION_GRANTED);
    assertEquals("zh-CN", shadowOf(recognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
  }

  @Test public void destroyRemovesTheBridge() {
    // After destroy, the page can no longer reach the Rumah interface.
    controller.pause().stop().destroy();
    assertNull(shadowOf(web).getJavascriptInterface("Rumah"));
  }

  @Test public void edgeToEdgePadsTheWebViewByTheBarsAndTheCutout() {
    // System bars take 40 at the top and 60 at the bottom, and a display cutout takes 30 on the
    // left.
    web.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 60))
        .setInsets(WindowInsets.Type.displayCutout(), Insets.of(30, 0, 0, 0)).build());
    // Each side's padding comes from whichever inset covers it: left 30 from the cutout, top 40
    // and bottom 60 from the bars, and right 0.
    assertEquals(List.of(30, 40, 0, 60), List.of(web.getPaddingLeft(), web.getPaddingTop(), web.getPaddingRight(), web.getPaddingBottom()));
  }
}
