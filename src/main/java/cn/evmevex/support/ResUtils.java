package cn.evmevex.support;

import android.content.Context;

public final class ResUtils {

    private ResUtils() {
    }

    /**
     * The id of the resource name of the given type ("layout", "id", "string", "style"...) in the
     * app's package, or 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
