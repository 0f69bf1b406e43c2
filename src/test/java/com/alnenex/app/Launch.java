/*
 * A manual run, not a check: it asserts nothing, so it passes whatever the screen shows. It is a
 * JUnit test only so that Robolectric can host the activity.
 */
package com.alnenex.app;

import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q test -Dtest=Launch [-Dnotice=FILE] [-Dphoto=FILE]. Opens MainActivity, types
 * the notice (or clicks 载入示例 when there is neither), picks the photo, clicks 压缩通知 and
 * prints the source box, the status line and the result box.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        Screen screen = new Screen();
        String notice = System.getProperty("notice");
        String photo = System.getProperty("photo");
        if (notice != null) {
            // Files.readString decodes the file as UTF-8.
            screen.<EditText>view("source").setText(Files.readString(Path.of(notice)));
        } else if (photo == null) {
            // The example loads only when neither property is set, so a photo alone is read into
            // an empty box.
            screen.click("载入示例");
        }
        // With a notice, the photo's text is appended after it. pickPhoto waits up to 60 s for
        // recognition before 压缩通知 is clicked.
        if (photo != null) screen.pickPhoto(Screen.photo(photo));
        screen.click("压缩通知");
        System.out.println("原始通知:\n" + screen.text("source"));
        System.out.println("状态: " + screen.text("status"));
        System.out.println("压缩结果:\n" + screen.text("result"));
    }
}
