// Stand-in for ML Kit's InputImage: the bytes of an image, read through the ContentResolver.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class InputImage {
    /**
     * Undecoded file bytes, a field ML Kit's InputImage does not expose.
     */
    public final byte[] bytes;

    private InputImage(byte[] bytes) {
        this.bytes = bytes;
    }

    public static InputImage fromFilePath(Context context, Uri image) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            if (in == null) throw new IOException("Cannot open " + image);
            return new InputImage(in.readAllBytes());
        }
    }
}
