package com.pelvovik.model;

/**
 * One row of the effect adjust panel: the parameter's mark ("0" is the speed), its title, its
 * value and, for a stepped parameter, the list of steps (then value is the step's index).
 */
public class AdjustMenu {

    private final String mark;
    private final String title;
    private float value;
    private int[] paramRangList;

    public AdjustMenu(String mark, String title, float value) {
        this.mark = mark;
        this.title = title;
        this.value = value;
    }

    public AdjustMenu(String mark, String title, float value, int[] paramRangList) {
        this(mark, title, value);
        this.paramRangList = paramRangList;
    }

    public String getMark() {
        return mark;
    }

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /** Steps of a stepped parameter, or null for a continuous one (0..1). */
    public int[] getParamRangList() {
        return paramRangList;
    }
}
