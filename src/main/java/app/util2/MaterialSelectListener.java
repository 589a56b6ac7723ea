package app.util2;

/** The logging settings as they are set up: formatters for the objects that are logged are added in turn. */
public interface MaterialSelectListener {

    MaterialSelectListener addParser(Class<? extends ObjectFormatter>... parserClasses);
}
