/*
 * Launches the app, changes auto review through the tray dialog, leaves and returns, then checks
 * in order the analytics hits recorded since the test began. AnalyticsService keeps its hits in
 * one list that outlives each test, so only the entries added during this test are read.
 */
package com.velnenor.android.addoncamera.selfportrait.jobs;

import static org.junit.Assert.assertEquals;

import com.velnenor.android.addoncamera.selfportrait.configuration.parameters.AutoReview;
import com.velnenor.android.addoncamera.selfportrait.settings.SettingList.Shortcut;
import com.velnenor.cameracommon.googleanalytics.service.AnalyticsService;
import com.velnenor.stubs.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics: the app's screen view on each resume and a setting changed in the tray reach
 * the analytics service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AnalyticsJobTest {

    private final Phone mPhone = new Phone();

    @After
    public void tearDown() {
        mPhone.close();
    }

    @Test
    public void screenViewOnEachResumeAndSettingChangeReachTheService() {
        // Hits from earlier tests are skipped by reading only the entries past this index.
        int before = AnalyticsService.getHits().size();
        Phone.install();
        mPhone.launch();
        SettingsUi.tapTray(mPhone, Shortcut.AUTOREVIEW);
        SettingsUi.tapInDialog(mPhone, AutoReview.FIVE_SEC.getTextId());
        mPhone.leaveAndReturn();

        List<String> hits = new ArrayList<String>();
        for (AnalyticsService.Hit hit : AnalyticsService.getHits().subList(before,
                AnalyticsService.getHits().size())) {
            // A hit with a screen name is a screen view; any other is an event, written as
            // category/action/label so both kinds compare as strings.
            hits.add(hit.screenName != null ? "view " + hit.screenName
                    : hit.category + "/" + hit.action + "/" + hit.label);
        }
        // One screen view comes at the launch and one at the return from leaveAndReturn, with the
        // setting event between them.
        assertEquals(List.of("view PortraitRetouch", "SettingsCommon/AUTO_REVIEW/FIVE_SEC",
                "view PortraitRetouch"), hits);
    }
}
