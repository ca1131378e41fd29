/*
 * Builds a temperature-check screen from a camera preview, a face analyser and a serial-port
 * thermometer, and feeds each result to a list view and a passenger-flow counter. Layout events
 * from onMessageEvent set the camera area, and the first such event after setRootFrameLayout
 * builds and attaches the camera container through getCameraView, which also opens the serial
 * port. Serial packets keep lastPerature and secondPerature current. Each frame with a face is
 * reported 350 ms later with the lower of two readings to mAndroidHandler, which crops the face,
 * adds a list row, counts flow and plays a sound once show() has made the container visible.
 */
package com.nortevo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.i.scanqr.AbsScanQrCode;
import com.i.scanqr.CameraCallback;
import com.i.scanqr.ScanConfig;
import com.i.scanqr.decode.CameraScanQrCode;
import com.i.scanqr.frame.Frame;
import com.microsmart.serialportlib.SerialPortHelper;
import com.microsmart.serialportlib.entity.DataBits;
import com.microsmart.serialportlib.entity.FlowCon;
import com.microsmart.serialportlib.entity.Parity;
import com.microsmart.serialportlib.entity.StopBits;
import com.microsmart.serialportlib.listener.OnOpenSerialPortListener;
import com.microsmart.serialportlib.listener.OnSerialPortDataListener;
import com.microsmart.serialportlib.listener.Status;
import com.nortevo.face.FaceControl;
import com.nortevo.face.FaceInfoFlag;
import com.nortevo.face.FaceResult;
import com.nortevo.flow.PassengerFlow;
import com.nortevo.perature.PeratureList;
import com.evvato.playdispatch.LayoutBounds;
import com.evvato.winallplayer.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import quavovik.sound.SoundManager;

public class CameraTemperature {

    private static final String TAG = "CameraTemperature";

    /**
     * These keys are compared with LayoutBounds.getKey() using equals on the constant, so an event
     * with a null key matches none of them.
     */
    private final String showFlowAreakey = "X";
    private final String showCarmeAreakey = "Y";
    private final String showListAreakey = "Z";
    public Activity mContext;
    public AbsScanQrCode scanQrCode;

    private PassengerFlow passengerFlow;
    private PeratureList peratureList;
    public FrameLayout rootFrameLayout;
    /**
     * Created only inside getCameraView, and only after camerLayoutParams exists; it stays null
     * until then.
     */
    private FrameLayout container = null;
    private FaceControl faceControl;
    /**
     * Set by a Y layout event; while it is null, getCameraView builds nothing.
     */
    private FrameLayout.LayoutParams camerLayoutParams = null;
    /**
     * Within this class it is only ever set to false, when the camera area is at least as wide as
     * it is tall.
     */
    public boolean camerWidthIsWidth = true;

    /**
     * Holds the delayed tasks posted per detected face; each new face cancels whatever is still
     * pending here.
     */
    public Handler mFaceHandler;
    public Handler mAndroidHandler;

    private SerialPortHelper mSerialPortHelper;

    /**
     * The five characters between the braces of the latest complete serial packet, so "00.0" is
     * the value until the first packet arrives.
     */
    String lastPerature = "00.0";
    /**
     * Cleared by takeFrame and refilled by the next packet, so a non-empty value 350 ms later
     * means a fresh reading came in during that wait.
     */
    private String secondPerature = "";
    private String receivePerature = "";

    private SimpleDateFormat checkTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DecimalFormat peratureformat = new DecimalFormat("0.0");


    /**
     * Both handlers bind to the calling thread's Looper, so construction must happen on a thread
     * that has one, normally the UI thread.
     */
    public CameraTemperature(Activity mContext) {
        this.mContext = mContext;
        passengerFlow = new PassengerFlow(this);
        peratureList = new PeratureList(this);

        mFaceHandler = new Handler();
        mAndroidHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Results are handled only while the camera container is visible, which means
                // after show() has been called.
                if (msg.obj != null && msg.obj instanceof FaceResult && container.getVisibility() == View.VISIBLE) {
                    FaceResult faceResult = (FaceResult) msg.obj;
                    final Frame frame = faceResult.getPreviewData();
                    final Float perature = Float.parseFloat(faceResult.getPerature());
                    // 37.3 or above counts as a fever; for example "36.8" parses to 36.8 and gives
                    // false.
                    boolean tooHot = perature >= 37.3f ? true : false;
                    float[] rect = faceResult.getRect();
                    // The whole preview frame is turned into a bitmap first, then rotated by the
                    // configured preview rotation and cropped around the face rect.
                    final Bitmap bitmap = nv21ToBitmap(frame.data, frame.width, frame.height, rect);
                    final Bitmap faceimage = rotaingImageView(bitmap, ScanConfig.previewRotation, rect);
                    // The list row and the flow count are added for every handled face, including
                    // occluded ones that get no sound below.
                    peratureList.addItem(faceimage, peratureformat.format(perature), tooHot, faceResult.getGender(), checkTimeFormat.format(new Date()));
                    passengerFlow.addFlow();

                    if (tooHot) {
                        // Sound key 2 is used for a fever, and key 52 for a normal reading; an
                        // occluded face with a normal reading returns before any sound is played.
                        SoundManager.getInstance(AppContext.getInstance()).playKey(2, true);
                    } else {
                        if (faceResult.isOcclusion()) {
                            return false;
                        }
                        SoundManager.getInstance(AppContext.getInstance()).playKey(52, true);
                    }
                }
                return false;
            }
        });
    }


    /**
     * Closes the port only if openPerature has created the helper.
     */
    private void closePerature() {
        if (mSerialPortHelper != null) {
            mSerialPortHelper.close();
        }
    }

    /**
     * Encodes the full NV21 frame as a JPEG at quality 80 and decodes it back into a Bitmap; it
     * returns null if the stream throws IOException.
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, float[] rect){
        Bitmap bitmap = null;
        try {
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The helper is created and configured only once, at 115200 baud, 8 data bits, 1 stop bit, no
     * parity and no flow control. The listeners are set again and open is called on every call.
     */
    private void openPerature() {
        if (mSerialPortHelper == null) {
            mSerialPortHelper = new SerialPortHelper();
            mSerialPortHelper.setPort("/dev/ttyACM3");
            mSerialPortHelper.setBaudRate(115200);//波特率
            mSerialPortHelper.setStopBits(StopBits.getValue(StopBits.B1));//停止位
            mSerialPortHelper.setDataBits(DataBits.getValue(DataBits.CS8));//数据位
            mSerialPortHelper.setParity(Parity.getValue(Parity.NONE));//校验位
            mSerialPortHelper.setFlowCon(FlowCon.getValue(FlowCon.NONE));//流控
        }

        Log.i(TAG, "open: " + Arrays.toString(mSerialPortHelper.getAllDevicesPath()));//获取本机所有的串口设备

        mSerialPortHelper.setOnOpenSerialPortListener(new OnOpenSerialPortListener() {
            @Override
            public void onFail(File device, Status status) {
                // The callback is moved to the UI thread because Toast must be shown from a Looper
                // thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (status) {
                            case NO_READ_WRITE_PERMISSION:
                                Toast.makeText(mContext, device.getPath() + " :没有读写权限", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(mContext, device.getPath() + " :串口打开失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });

            }

            @Override
            public void onSuccess(File device) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, device.getPath() + " :串口打开成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        mSerialPortHelper.setOnSerialPortDataListener(new OnSerialPortDataListener() {
            @Override
            public void onDataReceived(byte[] bytes) {
                receivePerature=new String(bytes);
                // Bytes are decoded with the platform charset, and any chunk shorter than 7
                // characters is dropped. Only the last 7 characters of a chunk are examined, so a
                // packet split across two callbacks is not joined.
                if (receivePerature.length()<7) {
                    return;
                }
                receivePerature=receivePerature.substring(receivePerature.length()-7);
                // 解析数据
                if (receivePerature.startsWith("{")  && receivePerature.endsWith("}") ) {
                    // For example, a tail of "{36.75}" gives "36.75", the characters between the
                    // braces.
                    lastPerature = receivePerature.substring(1, 6);
                    secondPerature = receivePerature.substring(1, 6);
                    System.out.println("lastPerature=" + lastPerature);
                }
            }

            @Override
            public void onDataSend(byte[] bytes) {
            }
        });
        Log.i(TAG, "open: " + mSerialPortHelper.open());
    }

    /**
     * Rotates the bitmap by angle, then crops a box 1.4 times the face rect, which extends it by
     * 20% of its width and height on the left and top. The rect is applied to the rotated bitmap.
     * Any exception, such as a null or short rect, makes it return null.
     */
    static public Bitmap rotaingImageView(Bitmap bitmap, int angle, float[] rect) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        if (bmp != bitmap)
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap.isRecycled();
            }
        try {
            // Example: rect [100, 50, 200, 250] gives dx 60, dy 0 (clamped from -0), a width of
            // 280 and a height of 350.
            int dx=(int) (rect[0]-rect[2]*0.2);
            if (dx<0) {
                dx=0;
            }
            int dy=(int)(rect[1]-rect[3]*0.2);
            if (dy<0) {
                dy=0;
            }
            int finalrw=(int) (rect[2]*1.4);
            int finalrh=(int) (rect[3]*1.4);
            // If the enlarged box runs past the right edge, it is shifted left; for example, a
            // width of 480 with dx 300 and a box width of 280 moves dx to 200. If even that goes
            // negative, the crop falls back to the raw rect.
            if (dx+finalrw>bmp.getWidth()) {
                dx=bmp.getWidth()-finalrw;
                if (dx<0) {
                    dx=(int) rect[0];
                    finalrw=(int) rect[2];
                }
            }
            if (dy+finalrh>bmp.getHeight()) {
                dy=bmp.getHeight()-finalrh;
                if (dy<0) {
                    dy=(int) rect[1];
                    finalrh=(int) rect[3] ;
                }
            }
            Bitmap newmp=Bitmap.createBitmap(bmp,dx,dy,finalrw,finalrh);
            if (newmp != bmp )
                if (bmp != null && bmp.isRecycled()) {
                    bmp.isRecycled();
                }
            return newmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first call after the layout params are set builds the container, the scanner, the face
     * control and the serial port. Later calls return the same container detached from its parent,
     * or null if nothing was built.
     */
    public View getCameraView() {
        if (camerLayoutParams != null && container == null) {
            container = new FrameLayout(mContext);
            container.setBackgroundColor(Color.RED);

            container.setLayoutParams(camerLayoutParams);
            scanQrCode = new CameraScanQrCode(mContext, new CameraCallback() {
                @Override
                public int getCameraPreviewRotation() {
                    //相机预览角度
                    return 270;
                }

                @Override
                public FrameLayout getCameraFrameLayout() {
                    return container;
                }

                public void onSuccess() {
                    Log.d(TAG, "-->识别成功.");
                }

                public void onFailed() {
                    Log.d(TAG, "-->识别失败");
                }

                @Override
                public void initFinish() {
                    if (scanQrCode != null) {
                        scanQrCode.showToast("启动相机完成! ");
                    }
                }

                @Override
                public void takeFrame(Frame frame) {
                    // Frames that arrive before faceControl is assigned, which happens after the
                    // scanner is constructed, are skipped.
                    if (faceControl == null || container == null) {
                        return;
                    }
                    final FaceInfoFlag faceInfo = faceControl.analyzeFace(frame);
                    if (faceInfo != null) {
                        Message showHeadMssage = new Message();
                        final FaceResult faceResult = new FaceResult(frame, faceInfo.gender, faceInfo.isOcclusion, faceInfo.rect);
                        // Clearing with null cancels both the pending 3-second clear and the
                        // pending 350 ms report for the previous face. While faces keep arriving
                        // faster than 350 ms apart, only the last one is reported.
                        mFaceHandler.removeCallbacksAndMessages(null);
                        mFaceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                faceInfo.clear(-1);
                            }
                        }, 3000);
                        // This snapshots the reading at detection time; clearing secondPerature
                        // lets only a packet that arrives during the wait supply the second
                        // reading.
                        final String lastpv = new String(lastPerature);
                        // 延时350ms, 取一份额外的体温进行计算,解决温度波动
                        secondPerature = "";
                        mFaceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!secondPerature.equals("")) {
                                    // The lower of the two readings is kept to damp fluctuation;
                                    // for example, 37.4 and 36.9 give "36.9".
                                    Float pf = (float) Math.min(Float.parseFloat(lastpv), Float.parseFloat(secondPerature));
                                    faceResult.setPerature(pf.toString());
                                } else {
                                    faceResult.setPerature(lastpv);
                                }
                                showHeadMssage.obj = faceResult;
                                // An uptime of 0 is already in the past, so the message is
                                // delivered as soon as the UI looper reaches it.
                                mAndroidHandler.sendMessageAtTime(showHeadMssage, 0);
                            }
                        }, 350);
                    }

                }
            });
            faceControl = new FaceControl();
            faceControl.init();
            faceControl.setCamerWidthIsWidth(camerWidthIsWidth);
            scanQrCode.setScanEnabled(false);
            scanQrCode.resumeScanning();
            openPerature();
        }
        // Detaching the view lets the caller add it to a new parent, since addView throws if the
        // child already has one.
        removeParentView(container);
        return container;
    }

    public View getFlowView() {
        return passengerFlow.getContainerView();
    }

    public View getListView() {
        return peratureList.getContainerView();
    }

    /**
     * Stops the scanner and closes the serial port; the list and flow views are not touched here.
     */
    public void onDestroy() {
        if (scanQrCode != null) scanQrCode.stopScanning();
        closePerature();
    }

    public void onResume() {
    }

    public void onStop() {
    }


    /**
     * 显示区域的大小和位置设置
     *
     * @param bean 设置特殊区域的事件,X 为流量控制的UI, Y 为相机位置和大小, Z为历史信息区域
     */
    public void onMessageEvent(LayoutBounds bean) {
        if (showCarmeAreakey.equals(bean.getKey())) {
            // must is computed before camerLayoutParams is replaced, so only the first Y event
            // that arrives after setRootFrameLayout adds the camera view. Later Y events replace
            // the stored params and the orientation flag, but the container built earlier keeps
            // the params it was given.
            boolean must = rootFrameLayout != null && camerLayoutParams == null;
            camerLayoutParams = new FrameLayout.LayoutParams(bean.getWidth(), bean.getHeight());
            camerLayoutParams.leftMargin = bean.getLeft();
            camerLayoutParams.topMargin = bean.getTop();
            // For example, an area of 800x600 sets the flag to false, while 600x800 leaves it
            // unchanged.
            if (bean.getWidth() >= bean.getHeight()) {
                camerWidthIsWidth = false;
                if (faceControl != null) {
                    faceControl.setCamerWidthIsWidth(camerWidthIsWidth);
                }
            }
            if (must && getCameraView() != null) {
                rootFrameLayout.addView(getCameraView());
                // The container is added hidden; show() reveals it, and until then handleMessage
                // ignores all face results.
                container.setVisibility(View.INVISIBLE);
            }
        } else if (showListAreakey.equals(bean.getKey())) {
            peratureList.initListLayoutParams(bean);
        } else if (showFlowAreakey.equals(bean.getKey())) {
            passengerFlow.initTextLayoutParams(bean);
        }
    }

    /**
     * Returns its argument unchanged, including null, so it can wrap a view inline.
     */
    public View removeParentView(View v) {
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    /**
     * Makes the camera container visible only if it has been built; the list and flow views are
     * shown either way.
     */
    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        peratureList.show();
        passengerFlow.show();
    }

    /**
     * Must be called before the first Y layout event for the camera view to be attached
     * automatically.
     */
    public void setRootFrameLayout(FrameLayout rootFrameLayout) {
        this.rootFrameLayout = rootFrameLayout;
    }


}
