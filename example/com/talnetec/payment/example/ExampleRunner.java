package com.talnetec.payment.example;

import de.talnetec.androidphone.TalnetecAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example under Robolectric (mvn test -Pexample): installs the talnetec app's stand-in,
 * creates the merchant Activity and lets the stand-in answer each of its requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {
    @Test
    public void run() {
        TalnetecAppStandIn.install(RuntimeEnvironment.getApplication());
        ActivityController<MerchantActivity> controller = Robolectric.buildActivity(MerchantActivity.class).setup();
        while (TalnetecAppStandIn.answer(controller.get())) {
            // each answer reaches MerchantActivity.onActivityResult
        }
    }
}
