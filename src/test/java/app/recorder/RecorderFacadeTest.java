package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelvovik.demo.recorder.core.RecSdkService;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.recording.RecordConfig;

/** Starting a recording: the microphone goes straight to the recording service, the app's sound asks first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecorderFacadeTest {

    @Test
    public void microphoneRecordingStartsTheServiceWithItsConfig() {
        Application app = RuntimeEnvironment.getApplication();
        RecordConfig config = new RecordConfig();
        config.setAudioSource(0);
        RecorderFacade.startCapture(app, config);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("com.audiosdk.messageType", 0));
        assertEquals(config, started.getSerializableExtra("intent_extra_rec_config"));
    }

    @Test
    public void appSoundRecordingAsksForScreenCaptureBeforeAnyService() {
        Application app = RuntimeEnvironment.getApplication();
        RecordConfig config = new RecordConfig();
        config.setAudioSource(2);
        RecorderFacade.startCapture(app, config);
        assertNull(shadowOf(app).getNextStartedService());
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), activity.getComponent().getClassName());
    }
}
