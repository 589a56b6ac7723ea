/*
 * Holds an immutable set of face-detection settings with value semantics. equals compares all nine
 * fields, matching the float by its bit pattern; hashCode mixes the same fields, and toString
 * lists them. The nested builder supplies defaults but has no setters, so build always yields the
 * same default settings.
 */
package face;

import java.util.Arrays;

import objects.ToStringHelper;

/**
 * 检测参数配置类
 */
public class FaceDetectOptions {
    private final int keyPointType;
    private final int featureType;
    private final int performanceType;
    private final boolean poseDisabled;
    private final boolean tracingAllowed;
    private final int tracingMode;
    private final boolean maxSizeFaceOnly;

    private final int shapeMode;

    private final float minFaceProportion;

    /**
     * Parameter order differs from field order: shapeMode comes second, and maxSizeFaceOnly
     * precedes minFaceProportion, so callers must match positions carefully.
     */
    public FaceDetectOptions(int keyPointType, int shapeMode, int featureType, int performanceType, boolean poseDisabled,
                              boolean tracingAllowed, int tracingMode,boolean maxSizeFaceOnly,float minFaceProportion) {
        this.keyPointType = keyPointType;
        this.shapeMode=shapeMode;
        this.featureType = featureType;
        this.performanceType = performanceType;
        this.poseDisabled = poseDisabled;
        this.tracingAllowed = tracingAllowed;
        this.tracingMode = tracingMode;
        this.maxSizeFaceOnly=maxSizeFaceOnly;
        this.minFaceProportion=minFaceProportion;
    }
    /**
     * 标识对象是否相等
     */
    public boolean equals(Object other) {
        if( other == this ) {
            return true;
        } else if( !(other instanceof FaceDetectOptions)) {
            return false;
        } else {
            FaceDetectOptions foptions = (FaceDetectOptions)other;
            // Comparing bit patterns makes NaN equal to NaN and tells 0.0 from -0.0, which keeps
            // equals consistent with hashCode.
            return Float.floatToIntBits(this.minFaceProportion) != Float.floatToIntBits(foptions.minFaceProportion)? false:(this.keyPointType != foptions.keyPointType? false:(this.shapeMode!= foptions.shapeMode? false:(this.featureType != foptions.featureType ? false :(this.poseDisabled != foptions.poseDisabled ? false :(this.tracingAllowed != foptions.tracingAllowed ? false :( this.tracingMode != foptions.tracingMode ? false :(this.performanceType != foptions.performanceType ? false :(this.maxSizeFaceOnly!= foptions.maxSizeFaceOnly ? false :true))))))));
        }
    }

    /**
     * 标识对象哈希值
     */
    public int hashCode() {
        // Ints and booleans are boxed into an array so Arrays.hashCode can combine them, and the
        // float enters as its bit pattern to match equals.
        Object[] objects=new Object[]{
                Float.floatToIntBits(minFaceProportion),keyPointType,shapeMode, featureType, poseDisabled, tracingAllowed, tracingMode,maxSizeFaceOnly, performanceType};
        return Arrays.hashCode(objects);
    }

    public String toString() {
        return ToStringHelper.of(this).add("keyPointType", this.keyPointType).add("shapeMode", this.shapeMode).add("featureType", this.featureType).add("performanceType", this.performanceType).add("isPoseDisabled", this.poseDisabled).add("isTracingAllowed", this.tracingAllowed).add("tracingMode", this.tracingMode).add("minFaceProportion", this.minFaceProportion).add("isMaxSizeFaceOnly",this.maxSizeFaceOnly).toString();
    }

    /**
     * Defaults are shape mode 2, key point, feature and performance types 1, tracing mode 2,
     * minimum face proportion 0.1, and poseDisabled, tracingAllowed and maxSizeFaceOnly all false.
     */
    public static class Builder {
        private int shapeMode = 2;
        private int keyPointType = 1;
        private int featureType = 1;
        private int performanceType = 1;
        private boolean poseDisabled = false;
        private boolean tracingAllowed = false;
        private int tracingMode = 2;
        private float minFaceProportion = 0.1F;
        private boolean maxSizeFaceOnly = false;
        public Builder() {
        }
        /**
         * 构建配置对象
         */
        public FaceDetectOptions build() {
            // Arguments follow the constructor's parameter order, not the field order.
            return new FaceDetectOptions(this.keyPointType, this.shapeMode,this.featureType, this.performanceType,
                    this.poseDisabled, this.tracingAllowed, this.tracingMode,this.maxSizeFaceOnly,this.minFaceProportion);
        }
    }
}
