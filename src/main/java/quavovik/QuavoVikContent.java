/*
 * Holds one lazily created process-wide instance that keeps the app Context, seeds a default
 * stored config, and lazily builds the face SDK license and a FaceLib. initConfig must run first,
 * because it sets the static Context that initRsLicense hands to RSLicense.getInstance; before
 * that, mContext is null. getFaceLib returns null until initFaceLib runs, while getRsLicense
 * builds the license on its first call.
 */
package quavovik;

import android.content.Context;
import android.util.Log;

import quavovik.api.core.RSLicense;
import quavovik.config.DemoConfig;
import quavovik.facelib.FaceLib;
import quavovik.utils.SharedPrefUtils;

/**
 * 该类为单例类，用于初始化项目中一些设计
 * 到的实例或数据
 */

public class QuavoVikContent {

    private QuavoVikContent() {
    }

    private volatile static QuavoVikContent instance;

    private static Context mContext;

    public static Context getAppContext() {
        return mContext;
    }

    public static QuavoVikContent getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the synchronized block.
        if (instance == null) {
            synchronized (QuavoVikContent.class) {
                if (instance == null) {
                    instance = new QuavoVikContent();
                }
            }
        }
        return instance;
    }

    private RSLicense rsLicense;

    private FaceLib faceLib;

    public FaceLib getFaceLib() {
        return faceLib;
    }

    public RSLicense getRsLicense() {


        if (rsLicense == null) {
            initRsLicense();
        }

        return rsLicense;

    }

    /**
     * 调用场景：用于展示与保存数据配置参数等
     *
     * @param mContext
     */
    public void initConfig(Context mContext) {
        QuavoVikContent.mContext = mContext;
        Object obj = SharedPrefUtils.getObject(QuavoVikContent.mContext, "DEMO_CONFIG", DemoConfig.class);
        // Only a missing config is replaced; an existing stored config is left as it is.
        if (obj == null) { // 第一次初始化数据或者数据为空时，构造数据并保存
            DemoConfig config = new DemoConfig();
            SharedPrefUtils.putObject(QuavoVikContent.mContext, "DEMO_CONFIG", config);
        }
    }

    /**
     * 该初始化用于定义第一次Demo进入流程所需要的对象
     */
    public void initFaceLib() {
        if (faceLib == null) {
            faceLib = new FaceLib();
        }

    }

    /**
     * 该初始化用于定义第一次Demo初始化SDK授权服务的方法
     */

    public void initRsLicense() {
        rsLicense = RSLicense.getInstance(mContext,"","");
        rsLicense.init();
        // A handle of -1 is logged as failure, the same value the RS classes treat as not
        // initialized.
        long handle = rsLicense.handle;
        Log.d("","initRsLicense, init code: "+ " "+rsLicense.handle );
        Log.e("阅面","初始化人脸 initCode="+handle+"  初始化"+(handle == -1 ? "失败！" : "成功"));
    }
}
