/*
 * Holds camera, preview and SDK settings as instance fields, plus static storage directory paths
 * under the app's external files directory. The paths are built once when the class loads, and the
 * static block then creates the take-picture directory if it does not exist. Orientation and
 * preview size fields start at AUTO until set, and inverse reorders the preview width and height.
 */
package quavovik.config;

import java.io.File;
import java.io.Serializable;

import quavovik.QuavoVikContent;

public class DemoConfig implements Serializable {
    //应用文件路径
    public final static String APP_ROOT_PATH = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace") + "/";
    /**
     * Each path ends with a slash, so callers can append a file name directly.
     */
    public final static String ImagePath = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace/register") + "/";//人脸库图片文件
    public final static String UserDatabasePath = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace/db") + "/"; //人脸库数据库文件
    public final static String RsTakePicturePath = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace/RsTakePicture") + "/";   //拍摄照片存储文件
    public final static String RsPictureRecognitionPath = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace/PictureRecognitionRecord") + "/";   //照片识别照片存储文件
    public final static String LIVENESS_PATH = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace/liveness_check/live") + "/";  //活体照片文件存储路径
    public final static String NOT_LIVENESS_PATH = QuavoVikContent.getAppContext().getExternalFilesDir("RsFace/liveness_check/not_live") + "/";  //非活体照片文件存储路径

    /**
     * 如果 RsTakePicturePath 文件路径不存在,在运行时创建文件路径
     */
    static {
        // Static initializers run in textual order, so RsTakePicturePath is already set here;
        // mkdirs also creates any missing parent directories.
        File rsTakePicturePath = new File(RsTakePicturePath);
        if (!rsTakePicturePath.exists()) {
            rsTakePicturePath.mkdirs();
        }
    }

    public int cameraId = 1; //预览ID
    /**
     * Sentinel value -1, used as the default for the orientation and preview size fields.
     */
    public static final int AUTO = -1;//自动配置角度
    public boolean isMulti;//true多人模式; false单人模式
    public int isAdjustView;//1为调整控件位置；0为不调整
    public boolean isSaveImage = false;//是否存图
    public boolean specialCameraLeftRightReverse = false;//摄像头左右反转
    public boolean specialCameraTopDownReverse = false; //摄像头上下翻转
    public boolean specialPreviewSizeRotate = false;//是否翻转从系统取得的previewSize宽高
    public int sdkOrientation = AUTO; //sdk orientation配置
    public int previewOrientation = AUTO; //camera preview,view draw , crop image
    public int previewSizeWidth = AUTO; //camera preview size
    public int previewSizeHeight = AUTO;
    /**
     * Camera size defaults to 1280x720 and is kept separately from the preview size.
     */
    public int cameraSizeWidth = 1280;
    public int cameraSizeHeight = 720;
    public int AppOrientation = DemoConfig.AUTO;//应用方向
    public boolean isPupilDistanceCheck = false;//sdk是否进行瞳距筛选

    /**
     * 方向转换
     *
     * @param direction true 宽取较大值，false 宽取较小值
     */
    public void inverse(boolean direction) {
        // With a 640x480 preview, true gives 640x480 and false gives 480x640; unset AUTO values
        // stay -1x-1.
        int w = previewSizeWidth;
        int h = previewSizeHeight;
        setPreviewSize(
                direction ? Math.max(w, h) : Math.min(w, h),
                direction ? Math.min(w, h) : Math.max(w, h));
    }


    /**
     * 相机宽高的设置
     *
     * @param width
     * @param height
     */
    public void setCameraSize(int width, int height) {
        cameraSizeWidth = width;
        cameraSizeHeight = height;
    }

    /**
     * 预览宽高的设置
     *
     * @param width
     * @param height
     */
    public void setPreviewSize(int width, int height) {
        previewSizeWidth = width;
        previewSizeHeight = height;
    }

}
