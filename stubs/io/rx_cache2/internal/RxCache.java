// Stand-in for io.rx_cache2.internal.RxCache (RxCache 2.x, not served by a registry). A providers interface's
// methods take the loading Observable, then optionally a DynamicKey or DynamicKeyGroup and an EvictProvider;
// each answer is kept as JSON in one file of the cache folder and handed back while its @LifeCache lasts,
// else the loader runs and its answer is kept.
package io.rx_cache2.internal;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.DynamicKeyGroup;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.victoralbertos.jolyglot.JolyglotGenerics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class RxCache {
    private final File cacheDirectory;
    private final JolyglotGenerics jolyglot;

    private RxCache(File cacheDirectory, JolyglotGenerics jolyglot) {
        this.cacheDirectory = cacheDirectory;
        this.jolyglot = jolyglot;
    }

    public static final class Builder {
        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            if (cacheDirectory == null || !cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
                throw new IllegalArgumentException("cache directory can not be used: " + cacheDirectory);
            }
            return new RxCache(cacheDirectory, jolyglot);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T using(Class<T> providers) {
        return (T) Proxy.newProxyInstance(providers.getClassLoader(), new Class<?>[]{providers},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return provide(method, args);
                });
    }

    private Observable<Object> provide(Method method, Object[] args) {
        Observable<Object> loader = null;
        String key = "";
        String group = "";
        boolean evict = false;
        for (Object arg : args) {
            if (arg instanceof Observable) {
                loader = (Observable<Object>) arg;
            } else if (arg instanceof DynamicKey) {
                key = String.valueOf(((DynamicKey) arg).getDynamicKey());
            } else if (arg instanceof DynamicKeyGroup) {
                key = String.valueOf(((DynamicKeyGroup) arg).getDynamicKey());
                group = String.valueOf(((DynamicKeyGroup) arg).getGroup());
            } else if (arg instanceof EvictProvider) {
                evict = ((EvictProvider) arg).evict();
            }
        }
        if (loader == null) {
            throw new IllegalArgumentException(method.getName() + " takes no Observable to load with");
        }
        String prefix = fileName(method.getName()) + "$";
        if (evict) {
            File[] files = cacheDirectory.listFiles((dir, name) -> name.startsWith(prefix));
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
        File record = new File(cacheDirectory, prefix + fileName(key) + "$" + fileName(group));
        LifeCache life = method.getAnnotation(LifeCache.class);
        long lifeMillis = life == null ? Long.MAX_VALUE : life.timeUnit().toMillis(life.duration());
        Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        Observable<?> source = loader;
        return Observable.defer(() -> {
            // Freshness comes from the file's modification time, and answers are read only from
            // disk here, while RxCache also keeps its records in memory and stores their save time
            // inside each record.
            if (record.exists() && System.currentTimeMillis() - record.lastModified() < lifeMillis) {
                Object cached = read(record, type);
                if (cached != null) {
                    return Observable.just(cached);
                }
            }
            return source.doOnNext(data -> write(record, data, type));
        });
    }

    private Object read(File record, Type type) {
        try {
            return jolyglot.fromJson(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8), type);
        } catch (IOException | RuntimeException e) {
            record.delete();
            return null;
        }
    }

    private void write(File record, Object data, Type type) throws IOException {
        Files.write(record.toPath(), jolyglot.toJson(data, type).getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps letters, digits, '-' and '_'; anything else becomes '_' followed by its code. */
    private static String fileName(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c) && c < 128 || c == '-') {
                out.append(c);
            } else {
                out.append('_').append((int) c);
            }
        }
        return out.toString();
    }
}
