// Stand-in for com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions (ML Kit, not served): the
// options of the Chinese script recogniser.
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    @Override
    public String getLanguageTag() {
        return "zh";
    }

    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
