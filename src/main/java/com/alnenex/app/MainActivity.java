/*
 * Builds the whole screen in code and turns a notice into a short summary. The notice can be
 * typed, pasted from the clipboard, or read from a photo with ML Kit's Chinese text recognizer.
 * The summary comes from calling a JavaScript function in a WebView that loads a bundled asset
 * page and is never added to the layout. The compress button starts disabled and is enabled only
 * after that page finishes loading and exposes a NoticeRules object. Photo recognition runs on one
 * background thread, and a disabled photo button marks the busy state until photoStatus re-enables
 * it. onDestroy releases the executor, the recognizer and the WebView.
 */
package com.alnenex.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class MainActivity extends Activity {
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult, so results
     * for any other request are ignored.
     */
    private static final int OPEN_PHOTO = 17;
    /**
     * ARGB colour literals with full alpha; CANVAS also colours both system bars in onCreate.
     */
    private static final int CANVAS = 0xfff1f5f7;
    private static final int WHITE = 0xffffffff;
    private static final int INK = 0xff17384d;
    private static final int MUTED = 0xff486271;
    private static final int BLUE = 0xff1c4967;
    /**
     * onPageFinished compares against this exact URL, so only this page's load triggers the
     * readiness check.
     */
    private static final String ENGINE = "file:///android_asset/engine.html";
    /**
     * Sample notice, loaded only while the source box is empty after trimming.
     */
    private static final String EXAMPLE =
            "关于举办“校园自然观察”活动的通知\n"
            + "为了培养同学们的观察能力，学校将举办校园自然观察活动。\n"
            + "时间：12月12日14:00–15:30\n"
            + "地点：校园植物园北门\n"
            + "要求：13:50签到。可加二课分，本次活动可填入讲座单。\n"
            + "报名链接：https://example.com/campus-event";

    /**
     * A single thread means queued photo reads run one at a time; it is shut down in onDestroy.
     */
    private final ExecutorService photoExecutor = Executors.newSingleThreadExecutor();
    private EditText source;
    private EditText result;
    private Button compress;
    private Button copy;
    private Button photo;
    private TextView status;
    private LinearLayout resultCard;
    private ScrollView scroll;
    private WebView rules;
    /**
     * Created lazily on the first photo read and closed in onDestroy if it was ever created.
     */
    private TextRecognizer recognizer;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().setStatusBarColor(CANVAS);
        getWindow().setNavigationBarColor(CANVAS);
        // Light-bar flags ask for dark system icons so they stay visible on the light CANVAS
        // colour.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // The views are built first so that compress and status exist before the page callback
        // below uses them.
        createInterface();

        rules = new WebView(this);
        rules.getSettings().setJavaScriptEnabled(true);
        // The page may run scripts but cannot load from the network or content providers; the
        // rules must come from the asset itself.
        rules.getSettings().setAllowContentAccess(false);
        rules.getSettings().setBlockNetworkLoads(true);
        rules.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!ENGINE.equals(url)) return;
                // Compression stays disabled until the rule engine script is available.
                view.evaluateJavascript(
                        "typeof window.NoticeRules === 'object'", value -> {
                    // evaluateJavascript returns a JSON-encoded result, so a true boolean arrives
                    // as the text "true"; any other value, such as "false" when the object is
                    // missing, keeps compression disabled.
                    boolean ready = "true".equals(value);
                    compress.setEnabled(ready);
                    if (!ready) status.setText("压缩规则加载失败，请重新打开应用。");
                });
            }
        });
        rules.loadUrl(ENGINE);
    }

    private void createInterface() {
        scroll = new ScrollView(this);
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(CANVAS);
        LinearLayout layout = column();
        layout.setFocusableInTouchMode(true);
        layout.setPadding(dp(16), dp(14), dp(16), dp(24));
        scroll.addView(layout, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        setContentView(scroll);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView mascot = new ImageView(this);
        mascot.setImageResource(R.mipmap.mascot);
        mascot.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mascot.setBackground(shape(WHITE, 12));
        header.addView(mascot, new LinearLayout.LayoutParams(dp(47), dp(47)));
        TextView title = heading("通知速写", 23);
        title.setPadding(dp(12), 0, 0, 0);
        // Zero width with weight 1 gives the title all space left between the mascot and the
        // example button.
        header.addView(title, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        Button example = button("载入示例", false);
        example.setOnClickListener(v -> {
            // The example never overwrites user text; whitespace-only content counts as empty.
            if (source.getText().toString().trim().isEmpty()) {
                source.setText(EXAMPLE);
                status.setText("已载入示例。");
            } else {
                status.setText("原文框已有内容，清空后即可载入示例。");
            }
        });
        header.addView(example);
        layout.addView(header, spaced(16));

        LinearLayout input = card();
        input.addView(heading("原始通知", 17), spaced(8));
        LinearLayout inputActions = new LinearLayout(this);
        Button paste = button("剪贴板粘贴", false);
        paste.setOnClickListener(v -> paste());
        photo = button("照片识字", false);
        photo.setOnClickListener(v -> {
            // Opens the system document picker for images; the chosen URI comes back in
            // onActivityResult under OPEN_PHOTO.
            Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("image/*");
            startActivityForResult(pick, OPEN_PHOTO);
        });
        Button clear = button("清空", false);
        clear.setOnClickListener(v -> {
            source.setText("");
            result.setText("");
            copy.setEnabled(false);
            status.setText("");
        });
        inputActions.addView(paste, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        LinearLayout.LayoutParams photoParams =
                new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        photoParams.setMargins(dp(6), 0, dp(6), 0);
        inputActions.addView(photo, photoParams);
        inputActions.addView(clear, new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        input.addView(inputActions, spaced(8));
        source = editor("输入、粘贴通知，或选择一张照片…", 5);
        input.addView(source, spaced(8));
        status = new TextView(this);
        status.setTextColor(MUTED);
        status.setTextSize(13);
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        input.addView(status, spaced(6));
        compress = button("压缩通知", true);
        // Stays disabled until the readiness check in onPageFinished reports the rule object
        // present.
        compress.setEnabled(false);
        compress.setOnClickListener(v -> summarize());
        input.addView(compress, spaced(0));
        layout.addView(input, spaced(13));

        resultCard = card();
        resultCard.addView(heading("压缩结果", 17), spaced(8));
        result = editor("摘要可编辑，完成后点「复制结果」。", 4);
        resultCard.addView(result, spaced(9));
        copy = button("复制结果", false);
        copy.setEnabled(false);
        copy.setOnClickListener(v -> {
            clipboard().setPrimaryClip(
                    ClipData.newPlainText("通知摘要", result.getText().toString()));
            copy.setText("已复制");
            // The label returns to normal after 1500 ms; clicks during that time copy again.
            copy.postDelayed(() -> copy.setText("复制结果"), 1500);
        });
        result.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for user edits too, so copy is enabled only while the result holds
                // non-whitespace text.
                copy.setEnabled(!s.toString().trim().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        resultCard.addView(copy);
        layout.addView(resultCard, spaced(14));

        TextView privacy = new TextView(this);
        privacy.setGravity(Gravity.CENTER);
        privacy.setTextSize(13);
        privacy.setTextColor(MUTED);
        privacy.setText("离线处理，通知和照片留在本机");
        layout.addView(privacy, spaced(0));
    }

    private void summarize() {
        // The trimmed text is used both for the empty check and as the script argument.
        String notice = source.getText().toString().trim();
        if (notice.isEmpty()) {
            status.setText("请先输入通知。");
            return;
        }
        // JSONObject.quote yields a quoted, escaped string literal, so a notice "a" + newline +
        // "b" is passed to the script as "a\nb" and cannot break the expression.
        rules.evaluateJavascript(
                "window.NoticeRules.summarize(" + JSONObject.quote(notice) + ")",
                value -> {
            try {
                // The script result arrives JSON-encoded; only a string is accepted.
                Object parsed = new JSONTokener(value).nextValue();
                // If the script returns nothing, value is "null", which parses to JSONObject.NULL
                // rather than a String; the throw sends that case to the catch block below.
                if (!(parsed instanceof String)) throw new IllegalStateException();
                String summary = (String) parsed;
                result.setText(summary);
                // An empty summary shows a "nothing to forward" message; otherwise any earlier
                // status is cleared.
                status.setText(summary.isEmpty() ? "未找到需要转发给同学的事项。" : "");
                InputMethodManager keyboard =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(source.getWindowToken(), 0);
                source.clearFocus();
                // Posted so the scroll runs after the new result text has been laid out; an empty
                // result causes no scroll.
                if (!summary.isEmpty()) scroll.post(() ->
                        scroll.smoothScrollTo(0, resultCard.getTop()));
            } catch (Exception failure) {
                status.setText("压缩失败，请重新打开应用。");
            }
        });
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    private void paste() {
        // Only the first clip item is read.
        ClipData clip = clipboard().getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            status.setText("剪贴板中没有文字。");
            return;
        }
        ClipData.Item item = clip.getItemAt(0);
        CharSequence text = item.getText();
        // An image clip with no text goes to recognition instead; readPhoto drops it if a
        // recognition is already running.
        if (text == null && item.getUri() != null
                && clip.getDescription().hasMimeType("image/*")) {
            readPhoto(item.getUri());
            return;
        }
        if (text == null || text.toString().trim().isEmpty()) {
            status.setText("剪贴板中没有可粘贴的文字。");
            return;
        }
        // With no cursor the selection can be -1, so both ends are clamped to 0. min/max also
        // handles a reversed selection. With an empty selection the text is inserted at the
        // cursor; otherwise it replaces the selected text.
        int start = Math.max(0, source.getSelectionStart());
        int end = Math.max(0, source.getSelectionEnd());
        source.getText().replace(Math.min(start, end), Math.max(start, end), text);
        status.setText("已从剪贴板粘贴。");
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Ignores other request codes, a cancelled picker and a result without a URI.
        if (request != OPEN_PHOTO || result != RESULT_OK || data == null
                || data.getData() == null) return;
        readPhoto(data.getData());
    }

    private void readPhoto(Uri image) {
        // A disabled photo button marks a recognition in progress, so a second request is dropped
        // without any message.
        if (!photo.isEnabled()) return;
        if (recognizer == null) {
            recognizer = TextRecognition.getClient(
                    new ChineseTextRecognizerOptions.Builder().build());
        }
        photo.setEnabled(false);
        status.setText("正在识别照片中的文字…");
        // InputImage.fromFilePath reads the image off the main thread. If the read throws, the
        // error is reported back on the UI thread and the button is re-enabled.
        photoExecutor.execute(() -> {
            try {
                // The success and failure listeners are registered without an executor, so they
                // run on the main thread and can update views directly.
                recognizer.process(InputImage.fromFilePath(this, image))
                        .addOnSuccessListener(note -> {
                            // Recognition can finish after the activity is destroyed, in which
                            // case the result is discarded.
                            if (isDestroyed()) return;
                            if (note.getText().trim().isEmpty()) {
                                photoStatus("未识别出文字，请换一张清晰的照片。");
                                return;
                            }
                            // Recognized text is trimmed and added after a blank line when the box
                            // already has content, rather than replacing it.
                            if (source.length() > 0) source.append("\n\n");
                            source.append(note.getText().trim());
                            photoStatus("识字完成，可在原文中校对。");
                        })
                        .addOnFailureListener(failure -> photoStatus(
                                "识字失败，请试试更清晰的 JPG 或 PNG 照片。"));
            } catch (Exception failure) {
                runOnUiThread(() -> photoStatus("无法读取这张照片，请重新选择。"));
            }
        });
    }

    /**
     * Ends the busy state by re-enabling the photo button; nothing changes after destruction.
     */
    private void photoStatus(String message) {
        if (isDestroyed()) return;
        photo.setEnabled(true);
        status.setText(message);
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a photo read still running on the worker thread before the
        // recognizer is closed.
        photoExecutor.shutdownNow();
        if (recognizer != null) recognizer.close();
        if (rules != null) rules.destroy();
        super.onDestroy();
    }

    private int dp(int value) {
        // Converts dp to pixels with rounding; at density 2.75, dp(16) is 44 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * Full-width, content-height layout params with a bottom gap given in dp.
     */
    private LinearLayout.LayoutParams spaced(int bottom) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.bottomMargin = dp(bottom);
        return params;
    }

    private GradientDrawable shape(int color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(radius));
        return shape;
    }

    private LinearLayout card() {
        LinearLayout card = column();
        card.setBackground(shape(WHITE, 15));
        card.setPadding(dp(12), dp(13), dp(12), dp(13));
        return card;
    }

    private TextView heading(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(INK);
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return view;
    }

    /**
     * Primary buttons get white text on BLUE, others INK text on a light fill. setMinWidth(0) lets
     * weighted buttons shrink to their share of the row.
     */
    private Button button(String text, boolean primary) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(14);
        button.setTextColor(primary ? WHITE : INK);
        button.setMinWidth(0);
        button.setMinimumHeight(dp(43));
        button.setPadding(dp(9), dp(7), dp(9), dp(7));
        button.setBackground(shape(primary ? BLUE : 0xffe8f0f4, 9));
        return button;
    }

    private EditText editor(String hint, int lines) {
        EditText editor = new EditText(this);
        // Multi-line text input that shows between lines and lines + 2 rows before scrolling; the
        // source box uses 5 to 7 rows.
        editor.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editor.setMinLines(lines);
        editor.setMaxLines(lines + 2);
        editor.setTextColor(INK);
        editor.setHintTextColor(MUTED);
        editor.setHint(hint);
        editor.setGravity(Gravity.TOP | Gravity.START);
        editor.setTextSize(16);
        editor.setPadding(dp(12), dp(11), dp(12), dp(11));
        editor.setBackground(shape(0xfff0f5f7, 10));
        return editor;
    }
}
