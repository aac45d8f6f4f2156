package com.evdazo.gui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;

import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;

/** The toolbar's title rotates from the form name to today's date, formatted by the engine's date service (%LONG%). */
@RunWith(RobolectricTestRunner.class)
public class EngineToolBarDateTest {

    @Test
    public void titleRotatesToTodaysDateInTheLongStyle() {
        EngineStartTest.startProgram();
        AppDimension.setDeviceMetrics(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics()); // as the launcher screen does
        FontLibrary.loadFonts();
        MclToolBar1 toolBar = new MclToolBar1(RuntimeEnvironment.getApplication(), "Orders", Color.WHITE);
        toolBar.setTitleText();
        TextView title = ReflectionHelpers.getField(toolBar, "titleText");
        assertEquals("Orders", title.getText().toString());

        title.performClick();
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(new Date()), title.getText().toString());
    }
}
