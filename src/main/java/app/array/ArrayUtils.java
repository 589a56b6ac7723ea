/*
 * Formats arrays of any dimension as text by reading the JVM type descriptor at the start of the
 * array's default toString, such as "[[I@..." for int[][]. The dimension is the count of leading
 * '[' characters, and the element type is the letter after the last '['. appendArray recurses
 * through outer dimensions and joins rows with ",". It prints the innermost array with
 * Arrays.toString or, for object elements, with LogText.toText.
 */
package app.array;

import java.util.Arrays;

/**
 * FileName：ArrayUtils
 * Description：Array数组操作辅助类，简化Array处理，同时支持多维Array的操作
 */
public final class ArrayUtils {

    /**
     * 返回数组维度
     */
    public static int getArrayDimension(Object obj) {
        int n = 0;
        // Any object whose toString starts with '[' is counted too; e.g. a List printing "[1, 2]"
        // gives 1.
        for (int i = 0; i < obj.toString().length(); i++) {
            if (obj.toString().charAt(i) != '[') {
                break;
            }
            ++n;
        }
        return n;
    }

    /**
     * 返回数组元素的数据类型
     */
    public static char getArrayComponentType(Object obj) {
        // 0 is returned for a non-array.
        char type = 0;
        if (isArray2(obj)) {
            String o = obj.toString();
            // Takes the single character after the last '[': "[D@..." gives 'D', and a String[]
            // prints "[Ljava.lang.String;@..." and gives 'L'.
            type = o.substring(o.lastIndexOf("[") + 1, o.lastIndexOf("[")
                    + 2).charAt(0);
        }
        return type;
    }

    public static boolean isArray2(Object obj) {
        return obj.getClass().isArray();
    }

    /**
     * 数组转换为字符串
     */
    public static String arrayToString(Object obj) {
        StringBuilder out = new StringBuilder();
        appendArray(out, obj);
        return out.toString();
    }

    private static void appendArray(StringBuilder out, Object obj) {
        if (isArray2(obj)) {
            // The letters are JVM descriptors, where J is long and Z is boolean.
            if (getArrayDimension(obj) == 1) {
                char cons = getArrayComponentType(obj);
                if (cons == 'I') {
                    out.append(Arrays.toString((int[]) obj));
                } else if (cons == 'F') {
                    out.append(Arrays.toString((float[]) obj));
                } else if (cons == 'D') {
                    out.append(Arrays.toString((double[]) obj));
                } else if (cons == 'S') {
                    out.append(Arrays.toString((short[]) obj));
                } else if (cons == 'J') {
                    out.append(Arrays.toString((long[]) obj));
                } else if (cons == 'Z') {
                    out.append(Arrays.toString((boolean[]) obj));
                } else if (cons == 'B') {
                    out.append(Arrays.toString((byte[]) obj));
                } else if (cons == 'C') {
                    out.append(Arrays.toString((char[]) obj));
                } else if (cons == 'L') {
                    // Object elements go through LogText.toText and are joined by "," with no
                    // space.
                    Object[] tmp = (Object[]) obj;
                    out.append("[");
                    for (int i = 0; i < tmp.length; i++) {
                        out.append(LogText.toText(tmp[i]));
                        if (i != tmp.length - 1) {
                            out.append(",");
                        }
                    }
                    out.append("]");
                } else {
                    out.append(Arrays.toString((Object[]) obj));
                }
            } else {
                // Any array of arrays is an Object[], so the cast holds even for primitive rows;
                // e.g. new int[][]{{1,2},{3}} prints "[[1, 2],[3]]".
                out.append("[");
                Object[] objs = ((Object[]) obj);
                for (int i = 0; i < ((Object[]) obj).length; i++) {
                    appendArray(out, objs[i]);
                    if (i != objs.length - 1) {
                        out.append(",");
                    }
                }
                out.append("]");
            }
        } else {
            // A non-array yields this marker text instead of throwing.
            out.append("not a array!!");
        }
    }
}
