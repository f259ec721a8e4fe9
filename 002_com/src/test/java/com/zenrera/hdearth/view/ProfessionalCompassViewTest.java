package com.zenrera.hdearth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import plus.luopan.engine.data.RingSegment;

@RunWith(RobolectricTestRunner.class)
public class ProfessionalCompassViewTest {

    /** The label of the segment whose middle lies at the given compass degree. */
    private static String labelAt(List<RingSegment> ring, double degree) {
        for (RingSegment segment : ring) {
            double middle = segment.getStartDeg() + segment.getSpanDeg() / 2.0;
            if (Math.abs(((middle - degree) % 360 + 360) % 360) < 1e-6) return segment.getLabel();
        }
        return null;
    }

    @Test
    public void ringsFollowTheTemplateAndTheFacingUnderTheBearing() {
        ProfessionalCompassView view = new ProfessionalCompassView(RuntimeEnvironment.getApplication());

        // Eight mansions of the house: facing 子 (bearing 0) is a 离 house sitting 午, facing 午
        // (bearing 180) a 坎 house sitting 子.
        view.setTemplate("2", "八宅", "专业罗盘",
                "[{\"ringTypeId\":\"eight_mansions_zhai\",\"isDynamic\":true,\"calcEngine\":\"eight_mansions_zhai\",\"weight\":2},"
                        + "{\"ringTypeId\":\"twenty_four\",\"weight\":1}]",
                "{\"id\":\"base\",\"colorWater\":\"#2196F3\"}");
        view.setBearingDegrees(0f);
        assertEquals(2, view.rings.size());
        List<RingSegment> mountains = view.rings.get(0);
        assertEquals(24, mountains.size());
        assertEquals("壬", mountains.get(0).getLabel());
        assertEquals("子", mountains.get(1).getLabel());
        assertEquals("癸", mountains.get(2).getLabel());
        List<RingSegment> house = view.rings.get(1);
        assertTrue(labelAt(house, 180).startsWith("伏位"));
        assertTrue(labelAt(house, 90).startsWith("生气"));
        assertTrue(labelAt(house, 0).startsWith("延年"));
        assertTrue(labelAt(house, 135).startsWith("天医"));
        assertTrue(labelAt(house, 315).startsWith("绝命"));

        view.setBearingDegrees(180f);
        house = view.rings.get(1);
        assertTrue(labelAt(house, 0).startsWith("伏位"));
        assertTrue(labelAt(house, 135).startsWith("生气"));
        assertTrue(labelAt(house, 180).startsWith("延年"));
        assertTrue(labelAt(house, 90).startsWith("天医"));
        assertTrue(labelAt(house, 225).startsWith("绝命"));

        // Period 9 flying stars, labelled "mountain period facing" per palace: 9 enters the centre
        // and flies forward, which puts the period star 5 in 坎 (north) and 4 in 离 (south).
        view.setTemplate("3", "玄空", "专业罗盘",
                "[{\"ringTypeId\":\"xuan_kong\",\"isDynamic\":true,\"calcEngine\":\"xuan_kong\"}]", "");
        assertEquals(1, view.rings.size());
        assertEquals(8, view.rings.get(0).size());
        assertEquals("5", labelAt(view.rings.get(0), 0).split(" ")[1]);
        assertEquals("4", labelAt(view.rings.get(0), 180).split(" ")[1]);
    }
}
