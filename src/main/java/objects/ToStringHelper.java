/*
 * Chained add() calls append name=value pairs. toString() appends '}' to a copy, so it can be
 * called repeatedly and further adds still work.
 */
package objects;

/** Builds "ClassName{name=value, ...}" for toString(). */
public class ToStringHelper {
    private final StringBuilder sb;
    private boolean first = true;

    private ToStringHelper(Object self) {
        sb = new StringBuilder(self.getClass().getSimpleName()).append('{');
    }

    public static ToStringHelper of(Object self) {
        return new ToStringHelper(self);
    }

    public ToStringHelper add(String name, Object value) {
        // A comma goes only between pairs: a=1 then b=null gives Foo{a=1, b=null}.
        if (!first) sb.append(", ");
        first = false;
        sb.append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString() + '}';
    }
}
