/*
 * Gathers app, OS, device, network, storage, carrier and screen facts and packs them into an
 * AdConfig tagged "SDK". createParams is the only place that combines them. It calls each getter
 * once and passes the results by position, so their order must match the AdConfig constructor.
 * Screen size comes from the shared ViewHolder and the network type from NetworkMonitor. Carrier
 * codes are cut from the TelephonyManager operator string.
 */
package jp.lorlevik.fluctsdk.internal.dlv;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

import jp.lorlevik.fluctsdk.Lorlevik;
import jp.lorlevik.fluctsdk.internal.viewability.ScreenSize;
import jp.lorlevik.fluctsdk.internal.viewability.ViewHolder;
import jp.lorlevik.fluctsdk.internal.webview.AdConfig;
import jp.lorlevik.fluctsdk.internal.webview.Logger;
import jp.lorlevik.fluctsdk.internal.webview.NetworkMonitor;
import jp.lorlevik.fluctsdk.shared.SupportedMime;

public class DlvParamsFactory {

    @NonNull
    public final Context context;
    @NonNull
    public final ViewHolder viewHolder;
    @NonNull
    public final NetworkMonitor networkMonitor;
    @NonNull
    public final Logger logger;

    /**
     * Derives every dependency from the view: its context, plus a new ViewHolder and a new
     * NetworkMonitor built on that context, then delegates to the four-argument constructor.
     */
    public DlvParamsFactory(@NonNull View view, @NonNull Logger logger) {
        this(view.getContext(),
                new ViewHolder(view),
                new NetworkMonitor(view.getContext()),
                logger);
    }

    public AdConfig createParams(String partner, boolean isDos) {
        // Screen size is read once, so width and height come from the same snapshot; when it is
        // null, both are passed as null instead of failing.
        ScreenSize size = getScreenSize();
        return new AdConfig("SDK",
                partner,
                isDos,
                getPackageName(),
                getSdkVersion(),
                getOsVersion(),
                getAppVersionName(),
                getDeviceModel(),
                NetworkMonitor.NetworkType.labelOf(networkMonitor.currentNetworkType()),
                SupportedMime.getDlvParam(),
                MraidVersion.getSupportedVersionsString(),
                getAvailableStorageLabel(),
                size != null ? String.valueOf(size.width) : null,
                size != null ? String.valueOf(size.height) : null,
                getMnc(),
                getMcc());
    }

    @Nullable
    public final String getAvailableStorageLabel() {
        // Appends the unit to the rounded float's Java string form, so 12.34 becomes "12.34gb" and
        // 12.0 becomes "12.0gb".
        return getAvailableStorageGb() + "gb";
    }

    public final float getAvailableStorageGb() {
        // Measures free space on the data partition as block size times the blocks available to
        // applications.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Bytes are converted to GiB and then rounded to two decimals. For example, 4096 bytes
        // times 3,236,000 blocks is about 12.344 GiB, which becomes 12.34 and is labelled
        // "12.34gb".
        float result = (float) blockSize * availableBlocks / (1024 * 1024 * 1024);
        // 小数点2桁で四捨五入する
        return Math.round(result * 100) / (float) 100;
    }

    @Nullable
    public final String getPackageName() {
        return context.getPackageName();
    }

    @NonNull
    public final String getAppVersionName() {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Looks up this app's own package with no flags; a missing package is logged and falls
            // through to the empty-string return.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logger.logThrowable("DlvParamsFactory", e);
        }

        return "";
    }

    @NonNull
    public final String getSdkVersion() {
        return Lorlevik.getVersion();
    }

    @Nullable
    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Nullable
    public final String getDeviceModel() {
        return Build.MODEL;
    }

    @Nullable
    public final String getMnc() {
        // The operator string starts with a three-digit MCC followed by the MNC, so "12345" yields
        // "45"; a string of three characters or fewer yields null.
        String operator = getNetworkOperator();
        if (operator != null && operator.length() > 3) {
            return operator.substring(3);
        }
        return null;
    }

    @Nullable
    public final String getMcc() {
        // Takes the first three characters, so "12345" yields "123"; unlike getMnc, a string of
        // exactly three characters still yields a value.
        String operator = getNetworkOperator();
        if (operator != null && operator.length() >= 3) {
            return operator.substring(0, 3);
        }
        return null;
    }

    @Nullable
    public final String getNetworkOperator() {
        // The instanceof check also covers a null service, giving null instead of throwing.
        Object tm = context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm instanceof TelephonyManager
                ? ((TelephonyManager) tm).getNetworkOperator()
                : null;
    }

    @Nullable
    public final ScreenSize getScreenSize() {
        return viewHolder.getScreenSize();
    }

    public DlvParamsFactory(@NonNull Context context,
                            @NonNull ViewHolder viewHolder,
                            @NonNull NetworkMonitor networkMonitor,
                            @NonNull Logger logger) {
        this.context = context;
        this.viewHolder = viewHolder;
        this.networkMonitor = networkMonitor;
        this.logger = logger;
    }
}
