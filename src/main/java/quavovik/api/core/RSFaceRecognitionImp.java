/*
 * Keeps a single native face album (a database of enrolled people) at a fixed path and searches it
 * by face features. The native handle lives in the inherited `handle` field, with -1 meaning not
 * initialized. `getInstance` builds the object once from the license handle and path.
 * `init(String)` and `unInit` count calls so that the native engine starts on the first init and
 * is freed only when every init has been released. Each album method is synchronized on the
 * instance and checks the handle first. Native calls that fill a list return 0 on success; any
 * other value turns the result into null.
 */
package quavovik.api.core;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.enity.YMPerson;
import quavovik.jni.RSFaceJni;

class RSFaceRecognitionImp extends RSInstanceTransaction {

    private static final String TAG = RSFaceRecognitionImp.class.getSimpleName();

    /**
     * `initCount` counts `init(String)` calls since the last full release, and `unInitCount`
     * counts `unInit` calls; both return to 0 when the two match.
     */
    private int initCount = 0;
    private int unInitCount = 0;
    /**
     * `volatile` lets the double-checked locking in `getInstance` hand other threads a fully
     * constructed instance.
     */
    private static volatile RSFaceRecognitionImp instance = null;
    private String dbPath;  // 人脸库路径

    /**
     * Shared guard for feature inputs: it fails when the handle is -1 or the array is null or not
     * exactly 512 floats, so a 256-float array logs an error and returns false.
     */
    private boolean checkFeature(float[] features) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return false;
        }
        if (features == null || features.length != 512) {
            Log.e(TAG, "feature not permit");
            return false;
        }
        return true;
    }

    /**
     * Only the first call's license and path are used; later calls return the existing instance
     * whatever arguments they pass.
     */
    public static RSFaceRecognitionImp getInstance(RSLicense license, String dbPath) {
        if (instance == null) {
            synchronized (RSFaceRecognitionImp.class) {
                if (instance == null) {
                    instance = new RSFaceRecognitionImp(license,dbPath);
                }
            }
        }
        return instance;
    }

    private RSFaceRecognitionImp(RSLicense license, String dbPath) {
        super();
        this.licHandler = license.handle;
        this.dbPath = dbPath;
        // A missing path throws an `Error` out of the constructor, so `getInstance` propagates it
        // and `instance` stays null.
        File file = new File(dbPath);
        if (!file.exists()) {
            throw new Error("dp path not exists!!!");
        }
    }

    synchronized YMPerson faceIdentification(float[] features) {
        return faceIdentification(features, 200);
    }

    synchronized YMPerson faceIdentification(float[] features, int confidence) {
        if (!checkFeature(features)) return null;
        List<YMPerson> ymPersonList = new ArrayList<>();
        // The confidence value goes to the same native slot that `findSimilarPerson` fills with
        // `top`, and the native side fills the list.
        long value = RSFaceJni.rsFindSimilarPerson(handle, features, confidence, ymPersonList);
        if (value != 0)
            ymPersonList = null;
        // Yields the first match, or null on a failed check, a nonzero native status or an empty
        // list.
        return (ymPersonList != null && ymPersonList.size() > 0) ? ymPersonList.get(0) : null;
    }

    /**
     * @param features 特征值
     * @return PersonList
     */
    synchronized List<YMPerson> findSimilarPerson(float[] features) {
        return findSimilarPerson(features,200);
    }

    synchronized List<YMPerson> findSimilarPerson(float[] features, int top) {
        if (!checkFeature(features)) return null;
        List<YMPerson> ymPersonList = new ArrayList<>();
        long value = RSFaceJni.rsFindSimilarPerson(handle, features, top, ymPersonList);
        // The list can come back empty on success; null means a failed check or a nonzero status.
        return value == 0 ? ymPersonList : null;
    }

    synchronized int getAlbumSize() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return RSFaceJni.rsRecognitionGetAlbumSize(handle);
    }

    synchronized List<Integer> getEnrolledPersonIds() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        // The native call appends each enrolled id to `ids`.
        long value = RSFaceJni.rsGetEnrolledPersonIds(handle, ids);
        return value == 0 ? ids : null;
    }

    synchronized int getFaceCountByPersonId(int id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return RSFaceJni.rsGetFaceCountByPersonId(handle, id);
    }

    synchronized List<float[]> getFaceFeaturesByPersonId(int id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        List<float[]> features = new ArrayList<>();
        // The native call appends one feature array per stored face of the person.
        long value = RSFaceJni.rsGetFaceFeaturesByPersonId(handle, id, features);

        return value == 0 ? features : null;
    }

    @Override
    public synchronized void init() {
        // Replaces `handle` with no counting; `init(String)` is the counted entry point.
        handle = RSFaceJni.rsInitFaceRecognition(this.licHandler, this.dbPath);
    }

    /**
     * Scans linearly, doing one native uuid lookup per enrolled id, and returns the first id whose
     * uuid equals the argument. It returns -1 when nothing matches or the id list fails, and a
     * null `uuid` never matches.
     */
    synchronized int getPersonIdByUuid(String uuid) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        List<Integer> ids = getEnrolledPersonIds();
        if (ids == null) {
            return -1;
        }
        for (int id : ids) {
            String tmpUuid = RSFaceJni.rsRecognitionPersonGetUuid(handle, id);
            if (tmpUuid != null && tmpUuid.equals(uuid)) {
                return id;
            }
        }
        return -1;
    }

    synchronized String getUuid(int id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return null;
        }
        return RSFaceJni.rsRecognitionPersonGetUuid(handle, id);
    }

    /**
     * The native init runs only while `initCount` is 0 or less, so three calls initialize once,
     * leave `initCount` at 3, and return the same handle.
     */
    public synchronized long init(String config){
        if (0 >= initCount) {
            init();
        }
        initCount++;
        return handle;
    }

    synchronized int personAddFace(int id, float[] features) {
        if (!checkFeature(features)) return -1;
        // Uses the default confidence of 200, as the one-argument lookup methods do.
        return RSFaceJni.rsRecognitionPersonAddFace(handle, id, features, 200);
    }

    synchronized int personAddFace(int id, float[] features, int confidence) {
        if (!checkFeature(features)) return -1;
        return RSFaceJni.rsRecognitionPersonAddFace(handle, id, features, confidence);
    }

    synchronized int personCreate(float[] features) {
        return personCreate(features, 200);
    }

    synchronized int personCreate(float[] features, int confidence) {
        if (!checkFeature(features)) return -1;
        return RSFaceJni.rsRecognitionPersonCreate(handle, features, confidence);
    }

    synchronized int personCreateWithName(float[] features, int confidence, String uuid) {
        if (!checkFeature(features)) return -1;
        return RSFaceJni.rsRecognitionPersonCreateWithName(handle, features, confidence, uuid);
    }

    synchronized int personDelete(int id) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return -1;
        }
        return RSFaceJni.rsRecognitionPersonDelete(handle, id);
    }

    synchronized int personDelete(String uuid) {
        int id = getPersonIdByUuid(uuid);
        // Only ids above 0 are deleted. Otherwise the lookup result (such as -1) is returned, and
        // after a deletion the native status replaces the id.
        if (id > 0) {
            id = personDelete(id);
        }
        return id;
    }

    synchronized void resetAlbum() {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsRecognitionResetAlbum(handle);
    }

    synchronized void setRecognitionConfidence(float confidence) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsRecognitionSetConfidence(handle, confidence);
    }

    synchronized void setUuid(int id, String uuid) {
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        RSFaceJni.rsRecognitionPersonSetUuid(handle, id, uuid);
    }

    @Override
    public synchronized void unInit() {
        // Calls made while the handle is -1 return early and do not count toward the release.
        if (-1 == handle) {
            Log.e(TAG, "Uninitialized, please initialize first !");
            return;
        }
        unInitCount++;
        // 仅在所有 init 调用都已对应释放后才真正注销
        if (initCount == unInitCount) {
            // After three `init(String)` calls, the third `unInit` frees the engine. Resetting the
            // handle and both counters lets the next `init(String)` start it again.
            RSFaceJni.rsUnInitFaceRecognition(handle);
            handle = -1;
            initCount = 0;
            unInitCount = 0;
        }
    }
}
