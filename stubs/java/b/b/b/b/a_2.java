package b.b.b.b;

import org.xutils.common.util.DensityUtil;

/** Stand-in for the app's short-named density helper: hands on to xUtils 3's DensityUtil. */
public final class a_2 {
    /** dp to px. */
    public static int a(float dp) {
        return DensityUtil.dip2px(dp);
    }
}
