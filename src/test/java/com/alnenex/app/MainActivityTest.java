/*
 * Checks MainActivity's controls other than compression and photo reading: the mascot, loading the
 * example, pasting, clearing and copying. Views come from Screen by field name or button label.
 * Screen runs the main looper after each click, so posted UI work is done before the assertions.
 */
package com.alnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Screen screen = new Screen();

    @Test
    public void opensWithTheMascot() throws Exception {
        // The mascot is reached by position, the first child of the first child of the scroll
        // content, so reordering the layout breaks this test.
        ViewGroup layout = (ViewGroup) screen.<ScrollView>view("scroll").getChildAt(0);
        ImageView mascot = (ImageView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        BitmapDrawable image = (BitmapDrawable) mascot.getDrawable();
        // Proves the drawable was created from R.mipmap.mascot and not from another image.
        assertEquals(R.mipmap.mascot, shadowOf(image).getCreatedFromResId());
        assertEquals(48, image.getBitmap().getWidth());
    }

    @Test
    public void exampleGoesOnlyIntoAnEmptyBox() throws Exception {
        screen.click("载入示例");
        assertTrue(screen.text("source").startsWith("关于举办“校园自然观察”活动的通知\n"));
        screen.<EditText>view("source").setText("我的通知");
        // Once the box holds text, 载入示例 leaves it untouched and explains itself in the status
        // line.
        screen.click("载入示例");
        assertEquals("我的通知", screen.text("source"));
        assertEquals("原文框已有内容，清空后即可载入示例。", screen.text("status"));
    }

    @Test
    public void pasteInsertsAtTheCursorOrOverTheSelection() throws Exception {
        // An empty clipboard only gives a status message.
        screen.click("剪贴板粘贴");
        assertEquals("剪贴板中没有文字。", screen.text("status"));
        screen.clipboard().setPrimaryClip(ClipData.newPlainText("", "周三"));
        EditText source = screen.view("source");
        source.setText("时间：下午");
        // The cursor at 3 sits after 时间：, so the paste turns 时间：下午 into 时间：周三下午.
        source.setSelection(3);
        screen.click("剪贴板粘贴");
        assertEquals("时间：周三下午", screen.text("source"));
        // The selection 5 to 7 covers 下午, which the paste replaces, giving 时间：周三周三.
        source.setSelection(5, 7);
        screen.click("剪贴板粘贴");
        assertEquals("时间：周三周三", screen.text("source"));
    }

    @Test
    public void clearEmptiesBothBoxesAndTheStatus() throws Exception {
        screen.click("载入示例");
        // The result box is filled by hand, so clearing both boxes is checked without running a
        // compression.
        screen.<EditText>view("result").setText("摘要");
        screen.click("清空");
        assertEquals("", screen.text("source") + screen.text("result") + screen.text("status"));
        // The copy button turns disabled again once the result box is empty.
        assertFalse(screen.button("复制结果").isEnabled());
    }

    @Test
    public void copyFollowsTheResultBox() throws Exception {
        Button copy = screen.button("复制结果");
        EditText result = screen.view("result");
        // The button follows text changes in the result box without any click. Whitespace alone
        // keeps it disabled.
        result.setText(" \n ");
        assertFalse(copy.isEnabled());
        result.setText("摘要");
        assertTrue(copy.isEnabled());
        screen.click("复制结果");
        assertEquals("摘要", screen.clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", copy.getText().toString());
        // idleFor advances the main looper's clock by 1.5 s without real waiting, and the label
        // must be back by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("复制结果", copy.getText().toString());
    }
}
