/*
 * Ends one exposure of an ad unit on the tracker's thread. The tracker keeps an open count for
 * each ad unit, the time each unit was first exposed, and the time the first of any unit was
 * exposed. This task decrements the unit's count. When the count reaches zero, it records that
 * unit's exposure length, and if no units remain open it records the total exposure length as
 * well.
 */
package app.analytics;

import java.util.Objects;

import util.CharArrayMixer;

public final class EndAdUnitExposureTask implements Runnable {
    public final String adUnitId;
    public final BackgroundTracker owner;
    public final long timestampMillis;

    public EndAdUnitExposureTask(BackgroundTracker backgroundTracker, String adUnitId, long timestampMillis) {
        this.owner = backgroundTracker;
        this.adUnitId = adUnitId;
        this.timestampMillis = timestampMillis;
    }

    @Override
    public final void run() {
        BackgroundTracker backgroundTracker = this.owner;
        String adUnit = this.adUnitId;
        long endTime = this.timestampMillis;
        Objects.requireNonNull(backgroundTracker.manager);
        backgroundTracker.checkThread();
        CharArrayMixer.checkNotEmpty(adUnit);
        // An id with no count was never started or has already ended, so only an error is logged.
        Integer num = backgroundTracker.adUnitCounts.get(adUnit);
        if (num != null) {
            ScreenInfo currentScreen = backgroundTracker.getController().getCurrentScreen();
            // A count of 3 becomes 2 and is stored back; a count of 1 becomes 0 and closes the
            // unit.
            int intValue = num.intValue() - 1;
            if (intValue == 0) {
                backgroundTracker.adUnitCounts.remove(adUnit);
                Long startTime = backgroundTracker.firstExposureTimes.get(adUnit);
                if (startTime == null) {
                    backgroundTracker.getLogger().error.log("First ad unit exposure time was never set");
                } else {
                    long longValue = startTime.longValue();
                    backgroundTracker.firstExposureTimes.remove(adUnit);
                    // The length is the end time minus the first exposure time, for example 4000 -
                    // 1000 = 3000, paired with the screen that is current right now.
                    backgroundTracker.recordExposure(adUnit, endTime - longValue, currentScreen);
                }
                // The last open ad unit closed: record the total exposure
                if (backgroundTracker.adUnitCounts.isEmpty()) {
                    long firstTime = backgroundTracker.firstExposureTime;
                    if (firstTime == 0) {
                        backgroundTracker.getLogger().error.log(
                                "First ad exposure time was never set");
                    } else {
                        backgroundTracker.recordTotal(endTime - firstTime, currentScreen);
                        // Clearing the time to 0 marks that no exposure is open, which is what the
                        // check above tests.
                        backgroundTracker.firstExposureTime = 0;
                    }
                }
            } else {
                backgroundTracker.adUnitCounts.put(adUnit, Integer.valueOf(intValue));
            }
        } else {
            backgroundTracker.getLogger().error
                    .logWithOneArg("Call to endAdUnitExposure for unknown ad unit id", adUnit);
        }
    }
}
