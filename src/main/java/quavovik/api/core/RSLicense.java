/*
 * Wraps the native license manager as a lazily created singleton. The holder class builds the
 * instance on the first `getInstance` call. `init` authenticates with the stored context, app id
 * and secret and keeps the resulting handle. The other wrappers copy that handle in their
 * constructors, so `init` must run before they are built.
 */
package quavovik.api.core;

import android.content.Context;

import quavovik.api.base.RSInstanceBase;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

public class RSLicense extends RSInstanceBase {

    private static Context mContext;
    private static String mAppId;
    private static String mAppSecret;

    // 私有化
    private RSLicense() {
        super();
    }

    private static class RSLicenseHolder {
        private final static RSLicense sInstance = new RSLicense();
    }

    /**
     * 单例
     *
     * @param context   安卓上下文
     * @param appId     申请的ID
     * @param secretId  申请的密钥
     * @return 单例
     */
    public static RSLicense getInstance(Context context, String appId, String secretId) {
        // These static fields are overwritten on every call, so the next `init` uses the most
        // recent values.
        mAppId = appId;
        mAppSecret = secretId;
        mContext = context;
        return RSLicenseHolder.sInstance;
    }

    /**
     * 获取设备文件
     */
    public String getDeviceContent(Context context, String license) {
        return RSFaceJni.nativeGetDeviceLicense(context, license);
    }

    /**
     * 初始化
     */
    @Override
    public void init() {
        // 认证获得句柄
        handle = RSFaceJni.rsInitLicenseManager(mContext, mAppId, mAppSecret);
        // The handle value itself is logged as the result code.
        LogToFileUtils.write("License初始化：" + "code = " + handle);

    }

    /**
     * 注销License
     */
    @Override
    public void unInit() {
        // Frees the handle with no -1 check and leaves the field unchanged.
        RSFaceJni.rsUnInitLicenseManager(handle);
    }

    /**
     * 验证授权参数
     */
    public int validateLicenseAuth(String appId, String appSecret) {
        return (int) RSFaceJni.nativeValidateLicenseAuth(appId, appSecret);
    }
}
