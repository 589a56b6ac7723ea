// Stand-in for io.victoralbertos.jolyglot.JolyglotGenerics (Jolyglot, not served by a registry): the JSON
// writer and reader that RxCache keeps its answers with.
package io.victoralbertos.jolyglot;

import java.lang.reflect.Type;

public interface JolyglotGenerics {
    String toJson(Object src, Type typeOfSrc);

    <T> T fromJson(String json, Type typeOfT);
}
