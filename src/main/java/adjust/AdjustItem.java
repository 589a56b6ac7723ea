package adjust;

/** One adjustment of the matting screen: its name and its value as a fraction 0..1. */
public class AdjustItem {
    private final String name;
    private float value;

    public AdjustItem(String name, float value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
