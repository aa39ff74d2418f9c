/*
 * Hosts a web-based lesson page inside a WebView and gives it native audio playback, offline
 * speech recognition, and saving or printing of bundled PDF sheets. Requests to a virtual https
 * origin are answered from app assets. Page JavaScript calls the Bridge object registered as
 * "Rumah", and native code answers through call(), which invokes optional window functions such as
 * voiceStatus, clipFinished and notice. Recognition sessions are numbered by requestId so that
 * late callbacks are dropped. The save flow keeps the chosen sheet name in sheetToSave across the
 * document picker, and the saved-state bundle carries it if the activity is recreated.
 */
package id.rumah.nara;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.provider.DocumentsContract;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RumahActivity extends Activity {
  /**
   * The request interceptor strips this prefix to get an asset path, and index.html is loaded from
   * it.
   */
  private static final String ORIGIN = "https://appassets.androidplatform.net/";
  /**
   * MIC is the request code for the microphone permission and SAVE is the request code for the
   * create-document picker.
   */
  private static final int MIC = 10, SAVE = 11;

  private WebView web;
  /**
   * Holds the one current player; play() releases any previous one first, and the listeners
   * compare against this field to recognise a player that has been replaced.
   */
  private MediaPlayer narration;
  private SpeechRecognizer recognizer;
  /**
   * Incremented by every stopListening and every startRecognition; each recognizer listener
   * captures the value current when it was created.
   */
  private int requestId;
  private boolean active;
  /**
   * pendingLanguage lives only while the permission dialog is pending, and sheetToSave only
   * between launching the picker and receiving its result.
   */
  private String pendingLanguage, sheetToSave;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Restores the sheet name so that a picker result delivered to a recreated activity still
    // knows which asset to copy.
    if (bundle != null) sheetToSave = bundle.getString("sheet");
    getWindow().setStatusBarColor(0xFFFCFAF3);
    getWindow().setNavigationBarColor(0xFFFCFAF3);
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

    web = new WebView(this);
    web.setOnApplyWindowInsetsListener((view, insets) -> {
      // Before API 35 no padding is applied, and insets are always returned unchanged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
      }
      return insets;
    });
    WebSettings config = web.getSettings();
    config.setJavaScriptEnabled(true);
    config.setDomStorageEnabled(true);
    config.setAllowContentAccess(false);
    config.setAllowFileAccess(false);
    // Lets narration start from a bridge call without a tap inside the page.
    config.setMediaPlaybackRequiresUserGesture(false);
    web.setWebViewClient(new WebViewClient() {
      // Serves bundled assets under the virtual origin; everything else gets an empty 404.
      @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (url.startsWith(ORIGIN)) {
          String path = url.substring(ORIGIN.length());
          // Only letters, digits, underscore, dot, slash and dash are accepted, so
          // "voice/en_x.mp3" passes while "a/../b" or any URL carrying a "?query" falls through to
          // the 404. A path with no dot makes lastIndexOf return -1, so the extension becomes the
          // whole path and the type is octet-stream.
          if (path.matches("[A-Za-z0-9_./-]+") && !path.contains("..")) {
            String extension = path.substring(path.lastIndexOf('.') + 1), mime =
                extension.equals("js") ? "application/javascript"
                    : extension.equals("css") ? "text/css"
                    : extension.equals("html") ? "text/html"
                    : extension.equals("webp") ? "image/webp"
                    : extension.equals("jpg") ? "image/jpeg"
                    : extension.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
            try {
              // Text types and JavaScript get UTF-8, while binary types get no charset; if the
              // asset cannot be opened, the error is logged and the request falls through to the
              // 404 below.
              return new WebResourceResponse(mime, mime.startsWith("text") || extension.equals("js") ? "UTF-8" : null,
                  getAssets().open(path));
            } catch (IOException error) {
              Log.e("RumahBahasa", "Asset " + path, error);
            }
          }
        }
        return new WebResourceResponse("text/plain", "UTF-8", 404, "Missing", null, new ByteArrayInputStream(new byte[0]));
      }
      @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Every navigation the page attempts is cancelled, so the page stays on index.html; the
        // initial loadUrl is not routed through this method.
        return true;
      }
    });
    // The bridge is visible to the page as window.Rumah.
    web.addJavascriptInterface(new Bridge(), "Rumah");
    setContentView(web);
    web.loadUrl(ORIGIN + "index.html");
  }

  /**
   * Builds `window.name&&window.name(args)`, so call("notice","x") runs
   * `window.notice&&window.notice("x")` and does nothing if the page never defined that function.
   * JSONObject.quote turns each value into a JavaScript string literal. The name is inserted as
   * is, and every caller here passes a constant. Calls made after onDestroy are dropped.
   */
  private void call(String name, String... values) {
    if (web == null) return;
    StringBuilder code = new StringBuilder("window.").append(name).append("&&window.").append(name).append("(");
    for (int i = 0; i < values.length; i++) {
      if (i > 0) code.append(",");
      code.append(JSONObject.quote(values[i]));
    }
    web.evaluateJavascript(code.append(")").toString(), null);
  }

  /**
   * Does nothing when no clip is loaded; otherwise it frees the player without waiting for
   * completion.
   */
  private void stopNarration() {
    if (narration != null) {
      narration.release();
      narration = null;
    }
  }

  private void stopListening() {
    // Bumping the id makes any callback still queued from the current recognizer fail its id
    // check. Clearing pendingLanguage makes a permission result that arrives later do nothing.
    requestId++;
    pendingLanguage = null;
    if (recognizer != null) {
      recognizer.cancel();
      recognizer.destroy();
      recognizer = null;
    }
  }

  private void beginListening(String language) {
    stopListening();
    // Needs API 31 and an on-device recognizer; without them the page gets an info message and no
    // permission is requested.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || !SpeechRecognizer.isOnDeviceRecognitionAvailable(this)) {
      call("voiceStatus", "info", "Pengenalan suara offline belum tersedia di HP ini. Dengarkan contoh, lalu tirukan sendiri.");
      return;
    }
    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      // Recognition resumes in onRequestPermissionsResult using this stored language.
      pendingLanguage = language;
      requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MIC);
      return;
    }
    startRecognition(language);
  }

  @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(code, permissions, grantResults);
    if (code == MIC) {
      String language = pendingLanguage;
      pendingLanguage = null;
      // A null here means stopListening ran while the dialog was open, so the grant is ignored.
      if (language == null) return;
      // grantResults can be empty when the request was interrupted, which is treated as a denial.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startRecognition(language);
      else call("voiceStatus", "info", "Latihan tetap bisa dilanjutkan. Dengarkan dan tirukan tanpa mikrofon.");
    }
  }

  @SuppressLint("NewApi")
  private void startRecognition(String language) {
    // Repeated here because createOnDeviceSpeechRecognizer exists only from API 31.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
    // Callbacks from an older recognizer session are ignored once requestId moves on.
    final int id = ++requestId;
    try {
      recognizer = SpeechRecognizer.createOnDeviceSpeechRecognizer(this);
      recognizer.setRecognitionListener(new RecognitionListener() {
        @Override public void onReadyForSpeech(Bundle params) { if (id == requestId) call("voiceStatus", "listen", "Sekarang giliranmu. Ucapkan kata atau kalimatnya."); }
        @Override public void onBeginningOfSpeech() {}
        @Override public void onRmsChanged(float rmsdB) {}
        @Override public void onBufferReceived(byte[] buffer) {}
        @Override public void onEndOfSpeech() { if (id == requestId) call("voiceStatus", "listen", "Mendengarkan hasil\u2026"); }
        @Override public void onResults(Bundle results) {
          if (id != requestId) return;
          ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
          // Alternatives are sent as one JSON array string such as ["hello","halo"]; a missing
          // list becomes "[]". The following stopListening destroys the recognizer and bumps the
          // id.
          call("voiceStatus", "result", new JSONArray(heard != null ? heard : new ArrayList<>()).toString());
          stopListening();
        }
        @Override public void onPartialResults(Bundle partialResults) {}
        @Override public void onEvent(int type, Bundle params) {}
        @Override public void onError(int error) {
          if (id != requestId) return;
          // Unsupported language, unavailable language and client errors get the language message;
          // every other error code gets the try-again message.
          String message = error == SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED
              || error == SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE
              || error == SpeechRecognizer.ERROR_CLIENT
              ? "Bahasa ini belum siap untuk pengenalan offline di HP ini. Kamu tetap bisa menirukan contohnya."
              : "Suaramu belum terbaca. Dengarkan lagi dan coba saat siap.";
          call("voiceStatus", "info", message);
          stopListening();
        }
      });
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
      intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
      // Asks for up to three alternative transcriptions.
      intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
      recognizer.startListening(intent);
    } catch (RuntimeException error) {
      stopListening();
      call("voiceStatus", "info", "Pengenalan offline belum siap. Coba tirukan setelah mendengar contoh.");
    }
  }

  /**
   * Copies in 32 KiB chunks until read returns -1; it does not close either stream, and each
   * caller closes them with try-with-resources.
   */
  private static void copy(InputStream input, OutputStream output) throws IOException {
    byte[] buffer = new byte[32768];
    for (int read; (read = input.read(buffer)) != -1;) output.write(buffer, 0, read);
  }

  private void outputSheet(String fileName, boolean print) {
    if (!print) {
      // Recorded before the picker opens; onActivityResult reads it back, and onSaveInstanceState
      // persists it meanwhile.
      sheetToSave = fileName;
      Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).setType("application/pdf")
          .addCategory(Intent.CATEGORY_OPENABLE);
      intent.putExtra(Intent.EXTRA_TITLE, "Rumah-Bahasa-" + fileName);
      // Suggests the Download folder of primary storage as the picker's starting location.
      intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
          DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));
      try {
        startActivityForResult(intent, SAVE);
      } catch (ActivityNotFoundException error) {
        call("notice", "Pemilih lokasi penyimpanan belum tersedia.");
      }
      return;
    }
    try {
      PrintManager manager = (PrintManager) getSystemService(PRINT_SERVICE);
      if (manager == null) {
        call("notice", "Layanan cetak belum tersedia. Gunakan Simpan PDF.");
        return;
      }
      // The renderer needs a real file, so the asset is copied to the cache first.
      File copy = new File(getCacheDir(), fileName);
      // The cache copy reuses the sheet's file name, so printing the same sheet again overwrites
      // the previous copy.
      try (InputStream input = getAssets().open("sheets/" + fileName); OutputStream output = new FileOutputStream(copy)) {
        copy(input, output);
      }
      manager.print("Rumah Bahasa " + fileName, new SheetAdapter(copy),
          new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
              .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build());
    } catch (Exception error) {
      call("notice", "Cetak belum berhasil. Kamu bisa memilih Simpan PDF.");
    }
  }

  @Override public void onActivityResult(int code, int result, Intent data) {
    super.onActivityResult(code, result, data);
    if (code != SAVE) return;
    String fileName = sheetToSave;
    // Cleared before the result is checked, so a cancelled picker leaves no stale name for a later
    // result.
    sheetToSave = null;
    if (result == RESULT_OK && fileName != null && data != null && data.getData() != null) {
      try (InputStream input = getAssets().open("sheets/" + fileName);
           OutputStream output = getContentResolver().openOutputStream(data.getData(), "wt")) {
        // A null stream is turned into an IOException so it reaches the same failure notice.
        if (output == null) throw new IOException();
        copy(input, output);
        call("notice", "PDF sudah disimpan.");
      } catch (IOException | SecurityException error) {
        Log.w("RumahBahasa", "Penyedia dokumen gagal menyimpan", error);
        call("notice", "PDF belum tersimpan. Silakan pilih lokasi lain.");
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putString("sheet", sheetToSave);
  }

  /**
   * Back is handed to the page's androidBack, and the activity does not finish here; if the page
   * never defines that function, back does nothing.
   */
  @Override public void onBackPressed() { call("androidBack"); }

  @Override protected void onPause() {
    super.onPause();
    active = false;
    stopNarration();
    // A pending permission request keeps its language while the permission dialog is shown.
    if (pendingLanguage == null) stopListening();
    call("pauseLesson");
  }

  @Override protected void onResume() { super.onResume(); active = true; }

  @Override protected void onDestroy() {
    stopListening();
    if (web != null) {
      // The interface is removed before destroy, and web is nulled so that later call()
      // invocations return early.
      web.removeJavascriptInterface("Rumah");
      web.destroy();
      web = null;
    }
    super.onDestroy();
  }

  /**
   * Prints a cached sheet PDF, either by passing its bytes through or by rasterising the chosen
   * pages.
   */
  private static class SheetAdapter extends PrintDocumentAdapter {
    final File source;
    /**
     * Set by onLayout and read by onWrite, so it depends on the print framework running layout
     * before write.
     */
    int pageCount;
    SheetAdapter(File source) { this.source = source; }

    @Override public void onLayout(PrintAttributes old, PrintAttributes updated, CancellationSignal signal,
        LayoutResultCallback callback, Bundle extras) {
      if (signal.isCanceled()) { callback.onLayoutCancelled(); return; }
      try (ParcelFileDescriptor file = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
           PdfRenderer renderer = new PdfRenderer(file)) {
        pageCount = renderer.getPageCount();
        // The final true reports that the content changed at this layout.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder(source.getName()).setPageCount(pageCount)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
      } catch (Exception error) {
        callback.onLayoutFailed("Lembar belum dapat dibuka.");
      }
    }

    @SuppressLint("NewApi")
    @Override public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination, CancellationSignal signal,
        WriteResultCallback callback) {
      try (OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
        if (signal.isCanceled()) { callback.onWriteCancelled(); return; }
        // Pages are marked once each; the break stops overlapping ranges from counting a page
        // twice. With ranges 0-1 and 4-4 on a five-page sheet, pages 0, 1 and 4 are marked, giving
        // a count of 3, not 5, so the render branch runs. A range covering every page gives a full
        // count and a plain byte copy.
        boolean[] selected = new boolean[pageCount];
        int selectedCount = 0;
        for (int i = 0; i < pageCount; i++)
          for (PageRange range : ranges)
            if (i >= range.getStart() && i <= range.getEnd()) {
              selected[i] = true;
              selectedCount++;
              break;
            }
        if (selectedCount == pageCount) {
          try (InputStream input = new FileInputStream(source)) { copy(input, out); }
        } else {
          // Only part of the sheet was chosen: render the selected pages into a new PDF at double resolution.
          PdfDocument document = new PdfDocument();
          try (ParcelFileDescriptor file = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
               PdfRenderer renderer = new PdfRenderer(file)) {
            for (int i = 0; i < pageCount; i++) if (selected[i]) {
              if (signal.isCanceled()) { callback.onWriteCancelled(); return; }
              try (PdfRenderer.Page page = renderer.openPage(i)) {
                int width = page.getWidth(), height = page.getHeight();
                // The bitmap is twice the page size; a 595 by 842 page gives a 1190 by 1684
                // bitmap, which is drawn scaled down into a 595 by 842 rectangle.
                Bitmap bitmap = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
                // Filled white first so that transparent areas of the page print white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                PdfDocument.Page output = document.startPage(new PdfDocument.PageInfo.Builder(width, height, i + 1).create());
                output.getCanvas().drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
                document.finishPage(output);
                // Each bitmap is freed as soon as its page is finished, so only one is held at a
                // time.
                bitmap.recycle();
              }
            }
            document.writeTo(out);
          } finally { document.close(); }
        }
        callback.onWriteFinished(ranges);
      } catch (Exception error) {
        callback.onWriteFailed("Cetak belum berhasil.");
      }
    }
  }

  private class Bridge {
    /**
     * Accepts only names like "en_0123456789ab", meaning one of three language prefixes plus
     * twelve hex digits; any other name is ignored and produces no clipFinished. The request
     * number is echoed back so the page can match a finish to its play.
     */
    @JavascriptInterface public void play(String clip, double speed, int request) {
      if (!clip.matches("(en|ko|zh)_[0-9a-f]{12}")) return;
      // Bridge methods are not called on the UI thread, so player work is posted there.
      runOnUiThread(() -> {
        stopNarration();
        try (AssetFileDescriptor file = getAssets().openFd("voice/" + clip + ".mp3")) {
          MediaPlayer player = new MediaPlayer();
          // Assigned before prepare so that the error listener and the catch block can both
          // recognise and release this player.
          narration = player;
          player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
          player.setOnCompletionListener(done -> {
            // A completion from a player that has since been replaced is ignored.
            if (narration == done) {
              stopNarration();
              call("clipFinished", String.valueOf(request), "ok");
            }
          });
          player.setOnErrorListener((failed, what, extra) -> {
            if (narration == failed) {
              stopNarration();
              call("clipFinished", String.valueOf(request), "error");
            }
            // Returning true marks the error as handled, so the player does not also call the
            // completion listener.
            return true;
          });
          player.prepare();
          player.setPlaybackParams(new PlaybackParams()
              .setSpeed((float) Math.max(0.7, Math.min(1.3, speed))).setPitch(1f));
          player.start();
        } catch (Exception error) {
          stopNarration();
          call("clipFinished", String.valueOf(request), "error");
        }
      });
    }
    @JavascriptInterface public void stopAudio() { runOnUiThread(RumahActivity.this::stopNarration); }
    @JavascriptInterface public void tempo(double speed) {
      runOnUiThread(() -> {
        if (narration != null) try {
          // Changes only a clip that is loaded now, using the same clamp; a player that rejects
          // the new parameters keeps its old speed.
          narration.setPlaybackParams(narration.getPlaybackParams()
              .setSpeed((float) Math.max(0.7, Math.min(1.3, speed))));
        } catch (RuntimeException ignored) {}
      });
    }
    @JavascriptInterface public void sheet(int week, String language, String style, boolean print) {
      // Week must be 1 to 35, language en, ko or zh, and style tebak or tebal. For example, (3,
      // "ko", "tebal") becomes "3-ko-tebal.pdf". Any other input is ignored without a notice.
      if (week < 1 || week > 35 || !language.matches("en|ko|zh")
          || !style.matches("tebak|tebal")) return;
      String fileName = week + "-" + language + "-" + style + ".pdf";
      runOnUiThread(() -> outputSheet(fileName, print));
    }
    @JavascriptInterface public void listen(String language) {
      // Only these three locale tags start listening; any other value is ignored.
      if (language.matches("en-US|zh-CN|ko-KR")) runOnUiThread(() -> beginListening(language));
    }
    @JavascriptInterface public void cancel() { runOnUiThread(RumahActivity.this::stopListening); }
    @JavascriptInterface public void exitApp() { runOnUiThread(RumahActivity.this::finish); }
  }
}
