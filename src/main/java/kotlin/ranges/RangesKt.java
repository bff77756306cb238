/*
 * Exposes Kotlin range helpers as static methods, and each one forwards its arguments unchanged to
 * the same-named method of RangesKt___RangesKt.
 */
package kotlin.ranges;

import kotlin.random.Random;

public final class RangesKt extends RangesKt___RangesKt {
    public static float coerceIn(float $this$coerceIn, float minimumValue, float maximumValue) {
        return RangesKt___RangesKt.coerceIn($this$coerceIn, minimumValue, maximumValue);
    }

    /**
     * Clamps the value into the closed range, so coerceIn(12, 0, 10) returns 10. A minimum above
     * the maximum raises IllegalArgumentException.
     */
    public static int coerceIn(int $this$coerceIn, int minimumValue, int maximumValue) {
        return RangesKt___RangesKt.coerceIn($this$coerceIn, minimumValue, maximumValue);
    }

    public static int coerceAtLeast(int $this$coerceAtLeast, int minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast($this$coerceAtLeast, minimumValue);
    }

    public static int coerceAtMost(int $this$coerceAtMost, int maximumValue) {
        return RangesKt___RangesKt.coerceAtMost($this$coerceAtMost, maximumValue);
    }

    /**
     * Builds a half-open range that excludes to, so until(0, 3) covers 0, 1 and 2.
     */
    public static IntRange until(int $this$until, int to) {
        return RangesKt___RangesKt.until($this$until, to);
    }

    public static IntProgression downTo(int $this$downTo, int to) {
        return RangesKt___RangesKt.downTo($this$downTo, to);
    }

    /**
     * Picks a value from the range using the given generator, and an empty range raises
     * NoSuchElementException.
     */
    public static int random(IntRange $this$random, Random random) {
        return RangesKt___RangesKt.random($this$random, random);
    }
}
