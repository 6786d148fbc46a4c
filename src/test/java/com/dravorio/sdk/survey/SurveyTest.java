/*
 * Drives UnityBridge.showSurvey end to end. Each call makes the host activity start the survey
 * screen for a result. The test then either runs that screen and hands its result back, or gives
 * the host a bare cancel, and the host's result handling sends a SurveyCallback message to Unity.
 * Every test begins from a freshly set up host whose init has already answered, and the three
 * survey outcomes are told apart by the order of their callbacks.
 */
package com.dravorio.sdk.survey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZNetUtils;
import com.surveymonkey.surveymonkeyandroidsdk.SurveyActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testsupport.UnityRecorder;

/** A survey completed, closed with an error, and cancelled without one. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * A new recorder is installed per test, so the callback indexes read below count only this
     * test's messages.
     */
    private UnityRecorder unity;
    private PZUnityPlayerActivity host;
    private final UnityBridge bridge = new UnityBridge();

    @Before
    public void startGame() {
        unity = UnityRecorder.install();
        // setup() takes the activity through create, start and resume, so this host is the running
        // activity when showSurvey starts the survey screen from it.
        host = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        bridge.initNativeSDK("{}");
        // Waiting for the init answer keeps the survey calls from running before the SDK has
        // finished its own start.
        unity.await("PassportInitCallback");
    }

    /** Opens the survey screen that showSurvey started; the user finishes it, and its result goes back to the host. */
    private void answer(boolean done) {
        // The intent showSurvey started is used twice: to build the survey screen and to tag the
        // result handed back to the host.
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        Activity survey = Robolectric.buildActivity(SurveyActivity.class, opened.intent).setup().get();
        // When done, the test clicks the second child of the first view under the content root,
        // which it treats as completing the survey; a change to that layout moves this index path.
        if (done) {
            ((ViewGroup) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        } else {
            // Leaving by back before completing is expected to give code 1 with the "closed before
            // it was completed" message.
            survey.onBackPressed();
        }
        // Robolectric does not route results between activities, so the survey's result code and
        // data are delivered to the host by hand.
        shadowOf(host).receiveResult(opened.intent, shadowOf(survey).getResultCode(), shadowOf(survey).getResultIntent());
    }

    @Test
    public void surveyCompletedClosedAndCancelled() {
        // The custom variables come as valid JSON, empty, and not JSON; the third survey gets no
        // screen, only RESULT_CANCELED with null data, which is expected to answer code 10005 with
        // an empty message.
        bridge.showSurvey("COLLECTOR7", "{\"level\":\"5\"}");
        answer(true);
        bridge.showSurvey("COLLECTOR7", "");
        answer(false);
        bridge.showSurvey("COLLECTOR7", "not json");
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("{\"code\":0,\"message\":\"completed\"}", unity.await("SurveyCallback", 1));
        assertEquals("{\"code\":1,\"message\":\"The survey was closed before it was completed\"}", unity.await("SurveyCallback", 2));
        assertEquals("{\"code\":10005,\"message\":\"\"}", unity.await("SurveyCallback", 3));
    }

    @Test
    public void surveyFinishesInAHostThatOutlivesAnEarlierOne() throws Exception {
        // The network receiver is one per process; an earlier test's application may hold it.
        Field receiver = PZNetUtils.NetWorkChangeReceiver.class.getDeclaredField("sReceiver");
        receiver.setAccessible(true);
        // Clearing the static field with a null target lets the hosts built next start without a
        // receiver held from before.
        receiver.set(null, null);
        ActivityController<PZUnityPlayerActivity> first = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        PZUnityPlayerActivity next = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup().get();
        // The first host is destroyed only after the second is set up, so the survey must start
        // from, and report through, the host that remains.
        first.pause().stop().destroy();
        bridge.showSurvey("COLLECTOR7", "");
        shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("{\"code\":10005,\"message\":\"\"}", unity.await("SurveyCallback"));
    }
}
