/*
 * Checks compression end to end through MainActivity's views. Each test fills the source box or
 * loads the example, clicks 压缩通知, then compares the result box and status line with exact text.
 * JUnit builds a new instance, and so a fresh Screen and activity, for every test method.
 */
package com.alnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {
    private final Screen screen = new Screen();

    /**
     * Replaces the source text, clicks and returns the result box, leaving the status line for the
     * caller to check.
     */
    private String compress(String notice) throws Exception {
        screen.<EditText>view("source").setText(notice);
        screen.click("压缩通知");
        return screen.text("result");
    }

    @Test
    public void compressesTheExample() throws Exception {
        screen.click("载入示例");
        screen.click("压缩通知");
        // The example's title 关于举办“校园自然观察”活动的通知 comes back as “校园自然观察”活动, with 关于举办 and 的通知
        // dropped.
        assertEquals("“校园自然观察”活动\n"
                + "时间：12月12日14:00–15:30\n"
                + "地点：校园植物园北门\n"
                + "要求：13:50签到。可加二课分，本次活动可填入讲座单。\n"
                + "报名链接：https://example.com/campus-event", screen.text("result"));
        assertTrue(screen.button("复制结果").isEnabled());
        assertEquals("", screen.text("status"));
    }

    @Test
    public void anEmptyBoxOrANoticeWithoutItemsSaysSo() throws Exception {
        // Whitespace alone counts as an empty box.
        compress(" \n ");
        assertEquals("请先输入通知。", screen.text("status"));
        // When every line drops out, the result box stays empty and the status line says why.
        assertEquals("", compress("关于开展读书月的通知\n同学们好！\n祝大家学习进步。"));
        assertEquals("未找到需要转发给同学的事项。", screen.text("status"));
    }

    @Test
    public void keepsTheSubjectAndWhatIsWorthForwarding() throws Exception {
        // Padding and the blank line go, 关于组织读书月的通知 shrinks to 读书月, and of the second line only
        // the sentence ending in ； is kept.
        assertEquals("读书月\n请于周五前提交书单；",
                compress("  关于组织读书月的通知  \n\n欢迎参加！请于周五前提交书单；谢谢配合。"));
        // The ASCII ; inside the link does not end a sentence, so the link survives whole, while
        // the closing 特此通知。 drops.
        assertEquals("名单见 https://example.com/a?x=1;y=2 ！\n明天8:30集合。",
                compress("名单见 https://example.com/a?x=1;y=2 ！\n明天8:30集合。特此通知。"));
        // Here the title 关于运动会 gives no line at all, and 大家加油！ drops.
        assertEquals("联系人：王老师。", compress("关于运动会\n联系人：王老师。大家加油！"));
    }
}
