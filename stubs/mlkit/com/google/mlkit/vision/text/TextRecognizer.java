// Stand-in for ML Kit's TextRecognizer: hands the image to Debian's tesseract (chi_sim) on the
// calling thread and returns a finished Task.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class TextRecognizer {
    public Task<Text> process(InputImage image) {
        try {
            // Blocks until tesseract exits, where ML Kit returns a pending Task.
            Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "chi_sim")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = tesseract.getOutputStream()) {
                in.write(image.bytes);
            }
            String text = new String(tesseract.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) throw new IOException("tesseract could not read the image");
            return new Task<>(new Text(text), null);
        } catch (Exception failure) {
            return new Task<>(null, failure);
        }
    }

    /**
     * Empty, while ML Kit's close frees the recognizer.
     */
    public void close() {
    }
}
