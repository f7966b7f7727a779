package center.tech.zlsg.common.util;

public class UNumberUtil {

    /**
     * true when value is not null and lies within range of center on either side
     */
    public static boolean range(Long value, long range, long center) {
        return value != null && value >= center - range && value <= center + range;
    }
}
