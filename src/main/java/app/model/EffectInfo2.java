package app.model;

/** One effect applied to a picture layer: which effect, how strong, and from when to when (seconds). */
public class EffectInfo2 {

    private int type;
    private float value;
    private float startTime;
    private float endTime;

    public EffectInfo2() {
    }

    public EffectInfo2(int type, float value, float startTime, float endTime) {
        this.type = type;
        this.value = value;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public EffectInfo2 copy() {
        return new EffectInfo2(type, value, startTime, endTime);
    }

    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }
}
