package app.util2;

/**
 * The logger's settings as Logger fills them: the formatters it tries on a logged object
 * (LogConfig implements it).
 */
public interface MaterialSelectListener {
    MaterialSelectListener addParser(Class<? extends ObjectFormatter>... parserClasses);
}
