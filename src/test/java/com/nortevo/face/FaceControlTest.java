package com.nortevo.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.i.scanqr.frame.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import quavovik.QuavoVikContent;
import quavovik.api.enity.YMFace;
import quavovik.jni.RSFaceJni;

/** Face analysis behind a granted licence: only a centred frontal face counts, once until a frame without a face. */
@RunWith(RobolectricTestRunner.class)
public class FaceControlTest {

    private static YMFace face(int trackId, float x, float yaw) {
        YMFace face = new YMFace();
        face.setTrackId(trackId);
        face.setRect(new float[]{x, 330, 200, 200});
        face.setLandmarks(new float[22]);
        face.setHeadPose(new float[]{0, 0, yaw});
        face.setGender(0);
        face.setOcclusion(1);
        return face;
    }

    private static FaceInfoFlag see(FaceControl control, YMFace face) {
        RSFaceJni.setScene(Collections.singletonList(face));
        return control.analyzeFace(new Frame(new byte[16], 1280, 720, 0, false));
    }

    private static FaceControl grantedControl() throws Exception {
        Field instance = QuavoVikContent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        QuavoVikContent.getInstance().initConfig(RuntimeEnvironment.getApplication());
        QuavoVikContent.getInstance().getRsLicense().handle = 1;
        FaceControl control = new FaceControl();
        control.init();
        return control;
    }

    @Test
    public void onlyACentredFrontalFaceIsReportedOnceUntilTheFaceIsGone() throws Exception {
        FaceControl control = grantedControl();

        assertNull(see(control, face(1, 330, 45)));
        assertNull(see(control, face(1, 1000, 0)));
        FaceInfoFlag flag = see(control, face(1, 330, 0));
        assertEquals("女 true", flag.gender + " " + flag.isOcclusion);
        assertNull(see(control, face(1, 330, 0)));
        assertNull(see(control, face(2, 330, 0)));
        RSFaceJni.setScene(Collections.<YMFace>emptyList());
        assertNull(control.analyzeFace(new Frame(new byte[16], 1280, 720, 0, false)));
        assertEquals("女", see(control, face(2, 330, 0)).gender);
    }

    @Test
    public void theReportOfANewPersonCarriesItsAge() throws Exception {
        YMFace face = face(3, 330, 0);
        face.setAge(30);
        assertEquals(30, see(grantedControl(), face).age);
    }
}
