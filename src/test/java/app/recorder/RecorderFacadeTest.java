/*
 * Calls RecorderFacade.startCapture with a RecordConfig and inspects the intents recorded by
 * Robolectric's application shadow. With audio source 0, RecSdkService is expected to start
 * directly with message type 2 and the config as an extra. With source 2, VerifyActivity opens
 * first and no service starts. The third test carries that activity through a stop and a state
 * save before delivering an allowed result, and then expects the service to start with an auth
 * bundle.
 */
package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelvovik.demo.recorder.core.RecSdkService;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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
        // Takes the oldest recorded started-service intent, or null if there is none.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("com.audiosdk.messageType", 0));
        // Compared with equals, so the extra must equal the config that was passed in.
        assertEquals(config, started.getSerializableExtra("intent_extra_rec_config"));
    }

    @Test
    public void appSoundRecordingAsksForScreenCaptureBeforeAnyService() {
        Application app = RuntimeEnvironment.getApplication();
        RecordConfig config = new RecordConfig();
        config.setAudioSource(2);
        RecorderFacade.startCapture(app, config);
        // No service may start before capture has been allowed.
        assertNull(shadowOf(app).getNextStartedService());
        Intent activity = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), activity.getComponent().getClassName());
    }

    @Test
    public void appSoundRecordingStartsWhenCaptureIsAllowedAfterTheAskingScreenWasStopped() {
        Application app = RuntimeEnvironment.getApplication();
        RecordConfig config = new RecordConfig();
        config.setAudioSource(2);
        RecorderFacade.startCapture(app, config);
        ActivityController<VerifyActivity> verify =
                Robolectric.buildActivity(VerifyActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The request that VerifyActivity launched for a result; its intent is reused below to
        // deliver the answer.
        Intent ask = shadowOf(verify.get()).getNextStartedActivityForResult().intent;

        // The capture question covers the screen: it stops and keeps its state, then comes back
        // with the answer.
        verify.pause().stop().saveInstanceState(new Bundle()).restart().start();
        // RESULT_OK together with a granted extra of true is the allowed answer.
        shadowOf(verify.get()).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("granted", true));
        // Runs the main-looper tasks, so that any work posted on receiving the result has happened
        // before the check.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the recording is started", started);
        assertEquals(RecSdkService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("com.audiosdk.messageType", 0));
        assertNotNull(started.getBundleExtra("ar_auth_bundle"));
    }
}
