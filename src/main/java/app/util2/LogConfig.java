/*
 * Holds the logging settings Logger reads: one lazily created shared instance with an on switch, a
 * minimum level, a tag, a border flag and an ordered formatter list.
 */
package app.util2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class LogConfig implements MaterialSelectListener {
    private String tag;
    private boolean enabled = true;
    // 1 对应 verbose，最低级别
    private int logLevel = 1;
    private List<ObjectFormatter> parsers = new ArrayList<>();
    private boolean borderEnabled = false;

    private static LogConfig instance;

    private LogConfig() {

    }

    static LogConfig getInstance() {
        return instance != null ? instance : (instance = new LogConfig());
    }

    @Override
    public MaterialSelectListener addParser(Class<? extends ObjectFormatter>... parserClassUncasted) {
        // Each class is built by its no-argument constructor and inserted at index 0, so adding A
        // then B yields B, A; a class that fails to instantiate is skipped after its trace prints.
        for (Class<? extends ObjectFormatter> parserClass : parserClassUncasted) {
            try {
                parsers.add(0, parserClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public List<ObjectFormatter> getParsers() {
        // Returns the live list itself, so callers see later additions.
        return parsers;
    }

    public String getTag() {
        // Null or empty tag falls back to the default prefix.
        if (TextUtils.isEmpty(tag)) {
            return "LogUtils-";
        } else {
            return tag;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isBorderEnabled() {
    	return borderEnabled;
    }
}
