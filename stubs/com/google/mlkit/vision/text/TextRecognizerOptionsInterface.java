// Stand-in for com.google.mlkit.vision.text.TextRecognizerOptionsInterface (ML Kit, not served): the options
// of one script's recogniser.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    String getLanguageTag();
}
