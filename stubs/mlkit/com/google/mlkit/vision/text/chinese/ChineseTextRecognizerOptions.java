// Stand-in for ML Kit's ChineseTextRecognizerOptions: the recognizer reads simplified Chinese.
package com.google.mlkit.vision.text.chinese;

public final class ChineseTextRecognizerOptions {
    public static final class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
