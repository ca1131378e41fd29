package quavovik.api.core;

import android.util.Log;

import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMPerson;

/**
 * A thin wrapper: every call is forwarded to the RSFaceRecognitionImp obtained from getInstance.
 * No license handle is stored here.
 */
public class RSFaceRecognition extends RSInstanceTransaction {

    private static final String TAG = RSFaceRecognition.class.getSimpleName();
    private RSFaceRecognitionImp instance = null;


    public RSFaceRecognition(RSLicense licenseHandler, String model) {
        // getInstance may return null. Only init() and unInit() guard against that. Every other
        // method dereferences instance directly and needs it non-null.
        instance = RSFaceRecognitionImp.getInstance(licenseHandler, model);
    }

    @Override
    public void init() {
        if (null == instance) {
            Log.e(TAG, "RSFaceRecognitionImp initialize fail !");
            return;
        }
        // The handle is whatever the implementation's init(null) returns.
        handle = instance.init(null);
    }

    /**
     * 人脸识别
     *
     * @param feature 特征信息
     * @return YMPerson
     */
    public YMPerson faceIdentification(float[] feature) {
        // 200 is the default threshold for every overload that takes no threshold: identification,
        // findSimilarPerson, personAddFace, personCreate and personCreateWithName.
        return faceIdentification(feature, 200);
    }


    /**
     * 人脸识别
     *
     * @param feature   特征信息
     * @param threshold 阈值
     * @return YMPerson
     */
    public YMPerson faceIdentification(float[] feature, int threshold) {
        // The threshold is passed through unchanged. Its scale is defined by the implementation.
        return instance.faceIdentification(feature, threshold);
    }


    /**
     * 查找相似人
     *
     * @param feature  人脸的特征
     */
    public List<YMPerson> findSimilarPerson(float[] feature) {
        return instance.findSimilarPerson(feature, 200);
    }

    /**
     * 查找相似人
     *
     * @param feature   人脸的特征
     * @param threshold 阈值
     */
    public List<YMPerson> findSimilarPerson(float[] feature, int threshold) {
        return instance.findSimilarPerson(feature, threshold);
    }

    /**
     * 获取person 数量
     */
    public int getAlbumSize() {
        return instance.getAlbumSize();
    }


    /**
     * 获取所有专辑人员
     */
    public List<Integer> getEnrolledPersonIds() {
        return instance.getEnrolledPersonIds();
    }

    /**
     * 获取某人脸的数量
     *
     * @param personId 用户id
     */

    public int getFaceCountByPersonId(int personId) {
        return instance.getFaceCountByPersonId(personId);
    }


    /**
     * 获取某个用户所有的人脸特征
     *
     * @param personId 用户id
     * @return List<float[]>
     */
    public List<float[]> getFaceFeaturesByPersonId(int personId) {
        return instance.getFaceFeaturesByPersonId(personId);
    }


    /**
     * 根据uuid获取用户id
     *
     * @param uuid uuid
     */
    public int getPersonIdByUuid(String uuid) {
        return instance.getPersonIdByUuid(uuid);
    }

    /**
     * 获取uuid
     *
     * @param personId 用户id
     */
    public String getUuid(int personId) {
        return instance.getUuid(personId);
    }

    /**
     * 增加人脸
     *
     * @param personId 用户id
     * @param feature  特征
     */
    public int personAddFace(int personId, float[] feature) {
        return instance.personAddFace(personId, feature, 200);
    }


    /**
     * 增加人脸
     *
     * @param personId  用户id
     * @param feature   特征
     * @param threshold 阈值
     */
    public int personAddFace(int personId, float[] feature, int threshold) {
        return instance.personAddFace(personId, feature, threshold);
    }


    /**
     * 创建人
     *
     * @param feature 特征
     */
    public int personCreate(float[] feature) {
        return instance.personCreate(feature, 200);
    }

    /**
     * 创建人
     *
     * @param feature   特征
     * @param threshold 阈值
     */
    public int personCreate(float[] feature, int threshold) {
        return instance.personCreate(feature, threshold);
    }


    /**
     * 创建
     *
     * @param feature   特征
     * @param threshold 阈值
     * @param personStr 用户id
     */
    public int personCreateWithName(float[] feature, int threshold, String personStr) {
        // personStr is handed to the implementation as-is. It is a name string, separate from the
        // int person id that is returned.
        return instance.personCreateWithName(feature, threshold, personStr);
    }

    /**
     * 创建
     *
     * @param feature   特征
     * @param personStr 用户id
     */
    public int personCreateWithName(float[] feature, String personStr) {
        return instance.personCreateWithName(feature, 200, personStr);
    }

    /**
     * 根据用户id 删除
     *
     * @param personId 用户id
     */
    public int personDelete(int personId) {
        return instance.personDelete(personId);
    }

    /**
     * 根据uuid 删除
     *
     * @param uuid uuid
     */
    public int personDelete(String uuid) {
        return instance.personDelete(uuid);
    }

    /**
     * 重置人脸模型
     */
    public void resetAlbum() {
        // This affects the shared album held by the implementation, not just this wrapper.
        instance.resetAlbum();
    }

    /**
     * 设置人脸识别置信度
     *
     * @param recoConfidence 可置信度
     */
    public void setRecognitionConfidence(float recoConfidence) {
        // This is a float confidence, separate from the int thresholds used by the other calls.
        instance.setRecognitionConfidence(recoConfidence);
    }


    /**
     * 设置uuid
     *
     * @param personId 用户id
     * @param uuid     uuid
     */
    public void setUuid(int personId, String uuid) {
        instance.setUuid(personId, uuid);
    }


    @Override
    public void unInit() {
        // Release is delegated to the implementation, and the handle field here is left as it was.
        if (null != instance) {
            instance.unInit();
        }
    }


}
