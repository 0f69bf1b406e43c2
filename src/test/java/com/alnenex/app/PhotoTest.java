/*
 * Checks reading text from a photo: through the 照片识字 picker, from an image on the clipboard, and
 * the status for each way a photo can fail. Images are files given as file Uris. The checks use
 * startsWith on the first recognized line and ignore whatever else the recognizer outputs.
 */
package com.alnenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alnenex.app.Screen.photo;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Resolved against the directory the tests run from, so running elsewhere makes this file
     * missing.
     */
    private static final Uri NOTE = photo("src/test/resources/photos/note.png");
    private final Screen screen = new Screen();

    @Test
    public void picksAPhotoAndAppendsItsText() throws Exception {
        screen.<EditText>view("source").setText("原文");
        Intent picker = screen.pickPhoto(NOTE);
        // The picker asks for an openable document of any image type.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Recognized text follows existing text after a blank line. The message on failure is the
        // box's content.
        assertTrue(screen.text("source"), screen.text("source").startsWith("原文\n\n请携带学生证。\n"));
        assertEquals("识字完成，可在原文中校对。", screen.text("status"));
        // The button is enabled again once recognition ends, which is also what awaitPhoto waits
        // for.
        assertTrue(screen.button("照片识字").isEnabled());
    }

    @Test
    public void pastedImageIsRecognized() throws Exception {
        screen.clipboard().setPrimaryClip(
                new ClipData("照片", new String[] {"image/png"}, new ClipData.Item(NOTE)));
        // An image clip starts recognition instead of inserting text, so the test must wait as
        // after a pick.
        screen.click("剪贴板粘贴");
        screen.awaitPhoto();
        // Into an empty box the text goes with no leading blank line.
        assertTrue(screen.text("source"), screen.text("source").startsWith("请携带学生证。\n"));
        assertEquals("识字完成，可在原文中校对。", screen.text("status"));
    }

    @Test
    public void saysWhyAPhotoGaveNoText() throws Exception {
        // An unopenable Uri, a file that is no image, and an image without text each give their
        // own status.
        screen.pickPhoto(photo("missing.png"));
        assertEquals("无法读取这张照片，请重新选择。", screen.text("status"));
        screen.pickPhoto(photo("pom.xml"));
        assertEquals("识字失败，请试试更清晰的 JPG 或 PNG 照片。", screen.text("status"));
        screen.pickPhoto(photo("src/test/resources/photos/blank.png"));
        assertEquals("未识别出文字，请换一张清晰的照片。", screen.text("status"));
        // None of the three failures adds anything to the source box.
        assertEquals("", screen.text("source"));
    }
}
