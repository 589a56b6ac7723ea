/*
 * Formats log messages and writes them to android.util.Log. error and debug pass through
 * printFormatted into printLog; errorObject first turns the object into text with the first
 * matching formatter from the shared LogConfig. printLog drops messages when logging is off or
 * below the minimum level, applies format arguments, then prints one tagged line or, with borders
 * on, a framed block; messages over 2048 characters are split and each piece goes back through
 * printLog.
 */
package app.util2;

import app.array.LogText;
import app.formatter.PrimaryFormatter;
import app.formatter.QuaternaryFormatter;
import app.formatter.QuinaryFormatter;
import app.formatter.SecondaryFormatter;
import app.formatter.TertiaryFormatter;

import java.util.MissingFormatArgumentException;

final class Logger implements LogPrinter {
    /**
     * addParser puts each class at the front, so the shared list is tried in reverse of this
     * array: PrimaryFormatter first, QuinaryFormatter last.
     */
    public final static Class<? extends ObjectFormatter>[] parserClasses = new Class[]{
            QuinaryFormatter.class,
            QuaternaryFormatter.class,
            TertiaryFormatter.class,
            SecondaryFormatter.class,
            PrimaryFormatter.class};

    public final static String lineSeparator = System.getProperty("line.separator");
    private LogConfig config = LogConfig.getInstance();

    /**
     * Runs on every construction, each time adding five more formatter instances to the shared
     * list.
     */
    protected Logger() {
        config.addParser(parserClasses);
    }

    private String buildTag(StackTraceElement caller) {
        String tag = config.getTag();
        String callerClazzName = buildLocation(caller);
        tag = tag + callerClazzName;
        return tag;
    }
    
    private String buildLocation(StackTraceElement caller) {
    	// Example: a caller printing as "a.b.MainActivity.onCreate(MainActivity.java:42)" keeps
    	// "(MainActivity.java:42)" from the last '(' and the simple name "MainActivity", giving
    	// "MainActivity.onCreate(MainActivity.java:42)".
    	String callerClazzName = caller.toString();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf('('), callerClazzName.length());
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        callerClazzName = className + "." + caller.getMethodName() + callerClazzName;
        return callerClazzName;
    }

    private void printObject(int logType, StackTraceElement caller, Object object) {
        if (object != null) {
            for (ObjectFormatter formatter : config.getParsers()) {
                // The first formatter whose type is the object's class or a supertype wins; a null
                // object or no match falls back to LogText.toText.
                if (formatter.getType().isAssignableFrom(object.getClass())) {
                    printFormatted(logType, caller, formatter.format(object));
                    return;
                }
            }
        }
        printFormatted(logType, caller, LogText.toText(object));
    }
    
    private void printLog(int logType, StackTraceElement caller, String msg, boolean lineBreaked, Object... args) {
        if (!config.isEnabled() || !TutorialController.logEnabled || logType < config.getLogLevel()) {
            return;
        }

        // Without borders the tag carries the location, as in
        // "LogUtils-MainActivity.onCreate(MainActivity.java:42)"; with borders the plain tag is
        // used and the location goes into the header.
        String tag = buildTag(caller);

        if (args.length > 0) {
            try {
                // Too few arguments leaves the message unformatted; other format errors are not
                // caught.
                msg = String.format(msg, args);
            } catch (MissingFormatArgumentException e) {
                /* Do nothing */
            }
        }

        // 超长消息分段输出
        if (msg.length() > 2048) {
            // The header prints once; each piece is then logged with lineBreaked true and no
            // arguments, so it is not reformatted and prints only body lines before the single
            // footer.
            if (config.isBorderEnabled()) {
                tag = config.getTag();
                printToAndroid(logType, tag, LogText.borderLine(1));
                printToAndroid(logType, tag, LogText.borderLine(3) + buildLocation(caller));
                printToAndroid(logType, tag, LogText.borderLine(4));
            }

            for (String part : LogText.chunks(msg)) {
                printLog(logType, caller, part, true);
            }

            if (config.isBorderEnabled()) {
            	printToAndroid(logType, tag, LogText.borderLine(2));
            }
            return;
        }
        
        if (config.isBorderEnabled()) {
            tag = config.getTag();
            // Set for pieces of a split message whose header is already printed.
            if (lineBreaked) {
                for (String part : msg.split(lineSeparator)) {
                    printToAndroid(logType, tag, LogText.borderLine(3) + part);
                }
            } else {
                printToAndroid(logType, tag, LogText.borderLine(1));
                printToAndroid(logType, tag, LogText.borderLine(3) + buildLocation(caller));
                printToAndroid(logType, tag, LogText.borderLine(4));
                for (String part : msg.split(lineSeparator)) {
                    printToAndroid(logType, tag, LogText.borderLine(3) + part);
                }
                printToAndroid(logType, tag, LogText.borderLine(2));
            }
        } else {
        	printToAndroid(logType, tag, msg);
        }
    }

    private void printFormatted(int logType, StackTraceElement caller, String msg, Object... args) {
        printLog(logType, caller, msg, false, args);
    }

    // 1..6 依次对应 verbose、debug、info、warn、error、wtf
    private void printToAndroid(int logType, String tag, String chunk) {
        // Any other logType prints nothing.
        switch (logType) {
            case 1:
                android.util.Log.v(tag, chunk);
                break;
            case 2:
                android.util.Log.d(tag, chunk);
                break;
            case 3:
                android.util.Log.i(tag, chunk);
                break;
            case 4:
                android.util.Log.w(tag, chunk);
                break;
            case 5:
                android.util.Log.e(tag, chunk);
                break;
            case 6:
                android.util.Log.wtf(tag, chunk);
                break;
        }
    }

    @Override
    public void error(StackTraceElement caller, String msg, Object... args) {
        printFormatted(5, caller, msg, args);
    }

    @Override
    public void debug(StackTraceElement caller, String msg, Object... args) {
        printFormatted(2, caller, msg, args);
    }

    @Override
    public void errorObject(StackTraceElement caller, Object object) {
        printObject(5, caller, object);
    }
}
