/*
 * Runs face occlusion detection in native code using two native handles, one for occlusion
 * detection and one for face alignment, both created from the license handle given at
 * construction. init creates both handles. The two detection methods pass both handles, the image
 * or Bitmap, and the face rectangle to native code, and return the result cast to int. unInit
 * frees both handles and sets them back to -1. The call order is construct, init, detect as often
 * as needed, then unInit.
 */
package quavovik.api.core;

import android.graphics.Bitmap;
import android.util.Log;

import quavovik.api.base.RSInstanceTransaction;
import quavovik.api.utils.LogToFileUtils;
import quavovik.jni.RSFaceJni;

/**
 * 遮挡检测类<br>
 * <b>使用流程 {@link RSOcclusion#init()} -> {@link RSOcclusion#getOcclusion(byte[], int, int, int, float[])} ->
 * {@link RSOcclusion#unInit()}</b>
 */
public class RSOcclusion extends RSInstanceTransaction {
	private static final String	TAG			= RSOcclusion.class.getSimpleName();
	/** 对齐人脸句柄 */
	private long				alignHandle_m;

	/**
	 * Only copies the license's native handle; no native detector exists until init runs.
	 */
	public RSOcclusion(RSLicense licence) {
		licHandler = licence.handle;
	}

	/**
	 * 接口调用前，需要先完成handle的初始化，即调用{@link RSOcclusion#init()}<br>
	 * 获取人脸遮挡检测结果
	 *
	 * @param image
	 *            图像数据
	 * @param format
	 *            图像数据格式
	 * @param width
	 *            图像宽
	 * @param height
	 *            图像高
	 * @param rect
	 *            人脸框
	 * @return 检测结果，出错时返回-1
	 */
	public int getOcclusion(byte[] image, int format, int width, int height, float[] rect) {
		// -1 is the value unInit writes, so detection after unInit is refused before native code
		// sees a freed handle.
		if (-1L == handle) {
			Log.e(TAG, "Uninitialized, please initialize first !");
			LogToFileUtils.write("获取遮挡handle==-1");
			return -1;
		}
		if (null == image) {
			Log.e(TAG, "byte[] is null");
			LogToFileUtils.write("获取遮挡byte[] is null");
			return -1;
		}
		if (null == rect) {
			Log.e(TAG, "rect is null");
			LogToFileUtils.write("获取遮挡rect is null");
			return -1;
		}
		LogToFileUtils.write("获取遮挡成功：数据没问题");
		// Both handles are always passed together; the native long result is narrowed to int.
		return (int) RSFaceJni.rsRunOcclusionDetect(handle, alignHandle_m, image, format, width, height, rect);
	}

	/**
	 * 接口调用前，需要先完成handle的初始化，即调用{@link RSOcclusion#init()}<br>
	 * 对Bitmap图像进行遮挡检测<br>
	 * @param bitmap
	 *            图像Bitmap
	 * @param maskThreshold
	 *            遮挡判断阈值
	 * @param rect
	 *            人脸框
	 * @return 检测结果，出错时返回-1
	 */
	public int getOcclusionBitmap(Bitmap bitmap, int maskThreshold, float[] rect) {
		if (-1L == handle) {
			Log.e(TAG, "Uninitialized, please initialize first !");
			LogToFileUtils.write("获取遮挡handle==-1");
			return -1;
		}
		if (null == bitmap) {
			Log.e(TAG, "Bitmap is null");
			LogToFileUtils.write("获取遮挡Bitmap is null");
			return -1;
		}
		if (null == rect) {
			Log.e(TAG, "rect is null");
			LogToFileUtils.write("获取遮挡rect is null");
			return -1;
		}
		// Unlike getOcclusion, no size or format is passed: the native side reads them from the
		// Bitmap, and maskThreshold is forwarded as given.
		return (int) RSFaceJni.rsRunOcclusionDetectBitmap(handle, alignHandle_m, bitmap, maskThreshold, rect);
	}

	/**
	 * 接口调用前，需要先完成License的初始化<br>
	 * 初始化遮挡检测接口<b>在使用时，一定先调用初始化方法</b>
	 */
	@Override
	public void init() {
		handle = RSFaceJni.rsInitOcclusionDetect(licHandler);
		// The alignment handle comes from the same license and is needed by both detection calls.
		alignHandle_m = RSFaceJni.rsInitFaceAlign_m(licHandler);
	}

	/**
	 * 反初始化遮挡检测接口<b>用完后，一定要反初始化，否则会有内存泄露</b>
	 */
	@Override
	public void unInit() {
		// Only the occlusion handle is tested; the alignment handle is freed alongside it, so a
		// second unInit is a no-op.
		if (-1L == handle) {
			return;
		}
		RSFaceJni.rsUnInitOcclusionDetect(handle);
		RSFaceJni.rsUnInitFaceAlign_m(alignHandle_m);
		handle = -1L;
		alignHandle_m = -1L;
	}
}
