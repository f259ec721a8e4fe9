package com.zenrera.hdearth.activity;

import static com.zenrera.hdearth.activity.ContentScreensTest.closeAll;
import static com.zenrera.hdearth.activity.ContentScreensTest.clickItem;
import static com.zenrera.hdearth.activity.ContentScreensTest.next;
import static com.zenrera.hdearth.activity.ContentScreensTest.start;
import static com.zenrera.hdearth.activity.ContentScreensTest.waitForText;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel content from the stand-in for rover.hellobike.com: the city index, a city's notes, a note's map and its places. */
@RunWith(RobolectricTestRunner.class)
public class TravelScreensTest {

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void aCityOfTheIndexListsItsNotes() throws Exception {
        Activity index = start(MapCountryActivity.class);
        clickItem(waitForText(index, "北京"));
        Activity city = next(index);
        waitForText(city, "胡同美食地图");
        waitForText(city, "京城向导");
    }

    @Test
    public void aNotesMapListsItsPlacesWhichOpenTheirDetails() throws Exception {
        Activity map = start(MapLibreActivity.class, "type", "MapLibreActivity", "guid", "map-1");
        waitForText(map, "北京中轴线一日游");
        clickItem(waitForText(map, "看升旗"));
        Activity place = next(map);
        waitForText(place, "北京市东城区长安街");
        waitForText(place, "需要提前实名预约。");
    }
}
