/*
 * Detects whether the display has a notch, how tall it is, and lets an Activity's window draw
 * under it. Each query tries one vendor-specific probe, chosen by the RomUtil checks. Most probes
 * go through reflection, and a failed lookup is logged and becomes false or 0 instead of an
 * exception. A false or non-positive vendor answer falls back to a generic platform query. Nothing
 * is kept between calls, so each call repeats the probing.
 */
package com.zenrotix.n3d;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.zenrotix.n3d.activity.UnityMainActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

public class NotchUtil {
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;// 是否有圆角
    /**
     * Passed as the feature id to FtFeature.isFeatureSupport in hasNotchInScreenAtVivo.
     */
    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;// 是否有刘海

    /**
     * These three flags are OR-ed into one mask for Window.addExtraFlags in
     * setFullScreenWindowLayoutInDisplayCutoutXiaomi.
     */
    public static final int FLAG_NOTCH_SUPPORT = 0x00000100;//是否支持刘海屏
    public static final int FLAG_NOTCH_PORTRAIT = 0x00000200;//有刘海竖屏
    public static final int FLAG_NOTCH_HORIZONTAL = 0x00000400;//有刘海横屏

    /**
     * At most one vendor probe runs, tested in the order EMUI, OPPO, VIVO, MIUI. The activity is
     * needed only for the cutout fallback, which returns false below API 28 and when the decor
     * view has no root insets yet, such as before it is attached.
     */
    public static boolean hasNotchInScreen(Context context, Activity activity) {
        boolean result = false;
        if (RomUtil.isEmui()) {
            UnityMainActivity.log("hasNotchInScreen 华为手机");
            result = hasNotchInScreenAtHuawei(context);
        } else if (RomUtil.isOppo()) {
            UnityMainActivity.log("hasNotchInScreen OPPO手机");
            result = hasNotchInScreenAtOPPO(context);
        } else if (RomUtil.isVivo()) {
            UnityMainActivity.log("hasNotchInScreen VIVO手机");
            result = hasNotchInScreenAtVivo(context);
        } else if (RomUtil.isMiui()) {
            UnityMainActivity.log("hasNotchInScreen 小米手机");
            result = hasNotchInScreenAtXiaomi(context);
        }
        // The fallback also runs when a vendor probe answered false, so a platform-reported cutout
        // can turn a vendor "no" into true.
        if (!result) {
            result = hasNotchInScreenAtOther(activity);
        }
        UnityMainActivity.log("hasNotchInScreen " + result);
        return result;
    }

    /**
     * Only slot 1 of the two-slot array is ever used. There is no MIUI branch, so Xiaomi devices
     * go straight to the status bar height. Example: a Huawei device reporting 0 falls back to
     * status_bar_height in pixels.
     */
    public static int getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        if (RomUtil.isEmui()) {
            ret[1] = getNotchSizeAtHuawei(context);
        } else if (RomUtil.isOppo()) {
            ret[1] = getNotchSizeAtOPPO(context);
        } else if (RomUtil.isVivo()) {
            ret[1] = getNotchSizeAtVivo(context);
        }
        // Zero or negative vendor results are both treated as unknown.
        if (ret[1] <= 0) {
            ret[1] = getNotchSizeAtOther(context);
        }
        UnityMainActivity.log("getNotchSize " + ret[1]);
        return ret[1];
    }

    /**
     * 判断是否有凹槽
     *
     * @param context
     * @return HuaWei:{@code true} : 是<br> {@code false}: 否
     */
    public static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so the receiver passed to invoke is ignored; the boxed result
            // is unboxed to boolean.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            UnityMainActivity.log("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            UnityMainActivity.log("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            UnityMainActivity.log("hasNotchInScreen Exception");
        } finally {
            // Returning from finally yields ret, which is still false unless the invoke completed.
            return ret;
        }
    }

    /**
     * 获取凹槽的尺寸
     *
     * @param context
     * @return 刘海高度
     */
    public static int getNotchSizeAtHuawei(Context context) {
        // Defaults to {0, 0}, so any failure returns 0 and getNotchSize then uses the status bar
        // height.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The vendor array's element 1 is what this method returns; element 0 is read by
            // nothing here.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            UnityMainActivity.log("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            UnityMainActivity.log("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            UnityMainActivity.log("getNotchSize Exception");
        } finally {
            return ret[1];
        }
    }

    /**
     * 华为全面屏设置适配
     *
     * @param window
     */
    public static void setFullScreenWindowLayoutInDisplayCutoutHuawei(Window window) {
        if (window == null) {
            return;
        }
        // The flag is added through a vendor wrapper around the window's current LayoutParams
        // object.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(layoutParams);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            //全屏显示，内容延伸至刘海区
            int hwFlagNotchSupport = 0x00010000;
            method.invoke(layoutParamsExObj, hwFlagNotchSupport);
            // Pushes the decor view's layout params back to the window manager so the added flag
            // reaches a window that is already shown. Any exception here or above is swallowed and
            // the window stays as it was.
            window.getWindowManager().updateViewLayout(window.getDecorView(), window.getDecorView().getLayoutParams());
        } catch (Exception e) {
        }
    }

    /**
     * 判断是否有凹槽
     *
     * @param context
     * @return OPPO:{@code true} : 是<br> {@code false}: 否
     */
    public static boolean hasNotchInScreenAtOPPO(Context context) {
        // Plain system-feature query with no reflection, so it cannot throw a lookup failure.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int getNotchSizeAtOPPO(Context context) {
        // Fixed values, not read from the device. The result is always 80 px whatever the screen
        // density.
        int[] ret = new int[]{324, 80};
        return ret[1];
    }

    /**
     * 判断是否有凹槽
     *
     * @param context
     * @return Vivo:{@code true} : 是<br> {@code false}: 否
     */
    public static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            // Below Android P this returns false before any reflection. The finally block still
            // runs and returns ret, which is false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                return false;
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
        } catch (ClassNotFoundException e) {
            UnityMainActivity.log("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            UnityMainActivity.log("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            UnityMainActivity.log("hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 获取凹槽的尺寸
     *
     * @param context
     * @return 刘海高度
     */
    public static int getNotchSizeAtVivo(Context context) {
        // Fixed dp sizes converted to pixels. Example: at density 3.0, 27 dp gives (int)(81 + 0.5)
        // = 81 px.
        int[] ret = new int[]{dip2px(context, 100), dip2px(context, 27)};
        return ret[1];
    }

    /**
     * 判断是否有凹槽
     *
     * @param context
     * @return 小米:{@code true} : 是<br> {@code false}: 否
     */
    public static boolean hasNotchInScreenAtXiaomi(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads the system property with default 0. Only the exact value 1 counts as a notch.
            ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
        } catch (ClassNotFoundException e) {
            UnityMainActivity.log("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            UnityMainActivity.log("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            UnityMainActivity.log("hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 小米全面屏设置适配
     *
     * @param window
     */
    public static void setFullScreenWindowLayoutInDisplayCutoutXiaomi(Window window) {
        if (window == null) {
            return;
        }
        try {
            // The method is looked up on the Window base class. Where it does not exist, the
            // NoSuchMethodException is caught and only logged.
            Method method = Window.class.getMethod("addExtraFlags", int.class);
            method.invoke(window, FLAG_NOTCH_SUPPORT | FLAG_NOTCH_PORTRAIT | FLAG_NOTCH_HORIZONTAL);
        } catch (Exception e) {
            UnityMainActivity.log("addExtraFlags not found.");
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. Example: 100
        // dp at density 2.75 gives 275.5, truncated to 275.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density and rounds as dip2px does. Example: 30 px at density 3.0 gives 10.
        return (int) (pxValue / scale + 0.5f);
    }

    /// 是否有凹槽 其他
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean hasNotchInScreenAtOther(final Activity activity) {
        // The version check comes before getDisplayCutout, which exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        final View decorView = activity.getWindow().getDecorView();
        if (decorView == null) return false;
        final WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (windowInsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) return false;
            List<Rect> rects = displayCutout.getBoundingRects();
            // Any bounding rectangle counts as a notch, whatever its size or position.
            if (rects == null || rects.size() == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /// 获取凹槽尺寸 其他
    public static int getNotchSizeAtOther(Context context) {
        // getIdentifier returns 0 when the name is not found, so the guard returns 0 px.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    ///全面屏设置
    public static void openFullScreenModel(Activity activity) {
        // On API 28 and above only the standard cutout mode is set and the vendor hooks are
        // skipped. Below 28, EMUI or MIUI get their vendor hook and other ROMs get none.
        final Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The modified attributes take effect only once passed back through setAttributes.
            window.setAttributes(attributes);
        } else if (RomUtil.isEmui()) {
            setFullScreenWindowLayoutInDisplayCutoutHuawei(window);
        } else if (RomUtil.isMiui()) {
            setFullScreenWindowLayoutInDisplayCutoutXiaomi(window);
        }
        //修改window的view结构
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
