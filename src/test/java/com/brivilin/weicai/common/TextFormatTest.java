/*
 * Checks under Robolectric how TextFormat turns cents, counts and seconds into display text, and
 * that RoundedTransform ids differ by radius.
 */
package com.brivilin.weicai.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class TextFormatTest {

    @Test
    public void amountIsInCentsWithTwoDecimals() {
        // Amounts are in cents, so 12345 becomes 123.45, and 5 keeps its leading zero as 0.05.
        assertEquals("123.45", TextFormat.formatAmount(12345));
        assertEquals("0.05", TextFormat.formatAmount(5));
        // The minus sign stays in front of the whole amount: -107 becomes -1.07, not -0.-7.
        assertEquals("-1.07", TextFormat.formatAmount(-107));
    }

    @Test
    public void countAbove100000IsInTenThousands() {
        assertEquals("99999", TextFormat.formatCount(99999));
        assertEquals("10万", TextFormat.formatCount(100000));
        // 123456 holds 12 whole ten-thousands plus a remainder, so 多 is added; 100000 has no
        // remainder and shows plain 10万.
        assertEquals("12万多", TextFormat.formatCount(123456));
    }

    @Test
    public void clockAndDurationPadMinutesAndSeconds() {
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, and each field is padded to two digits.
        assertEquals("01:02:05", TextFormat.formatClock(3725));
        // Negative input is clamped and shows as zero.
        assertEquals("00:00:00", TextFormat.formatClock(-3));
        // The duration form leaves hours unpadded but pads minutes and seconds, giving 1时02'05".
        assertEquals("1时02'05\"", TextFormat.formatDuration(3725));
    }

    @Test
    public void roundedTransformsKeepTheirOwnRadius() {
        RoundedTransform small = new RoundedTransform(4);
        RoundedTransform large = new RoundedTransform(12);
        // the radius is drawn and is part of the image cache key
        assertNotEquals(small.getId(), large.getId());
        // The no-argument transform must also differ from radius 4.
        assertNotEquals(new RoundedTransform().getId(), small.getId());
    }
}
