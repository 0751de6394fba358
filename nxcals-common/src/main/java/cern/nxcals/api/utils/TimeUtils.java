/*
 * Converts between epoch nanoseconds, Instant, java.sql.Timestamp and text, with every date and
 * time read and written in UTC. Text conversions share FORMATTER for full timestamps and
 * FORMATTER_DATE for plain dates. Most other conversions go through an Instant: nanos become an
 * Instant before a Timestamp or date string is made, and strings are parsed to an Instant before
 * being turned into nanos or a Timestamp.
 */
package cern.nxcals.api.utils;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

@UtilityClass
public class TimeUtils {
    /**
     * The single "n" is nano-of-second as a plain count, not a decimal fraction, so "2020-01-01
     * 00:00:00.5" parses to 5 nanoseconds past the second, not half a second.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.n");
    private static final DateTimeFormatter FORMATTER_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Example: 1_500_000_000 gives 1 second plus 500_000_000 nanos; for -1, toSeconds gives 0 and
     * the remainder -1, and Instant normalises that to one nanosecond before the epoch.
     */
    public static Instant getInstantFromNanos(long timeInNanos) {
        // Nanoseconds since January 1, 1970 UTC, split into seconds and the nanosecond adjustment
        return Instant.ofEpochSecond(TimeUnit.NANOSECONDS.toSeconds(timeInNanos), (int) (timeInNanos % 1000000000L));
    }

    public static Timestamp getTimestampFromNanos(long timeInNanos) {
        return getTimestampFromInstant(getInstantFromNanos(timeInNanos));
    }

    /**
     * Only instants that fit in a long of nanoseconds map correctly, roughly years 1677 to 2262;
     * TimeUnit.toNanos saturates outside that range.
     */
    public static long getNanosFromInstant(@NonNull Instant instantTime) {
        return TimeUnit.SECONDS.toNanos(instantTime.getEpochSecond()) + instantTime.getNano();
    }

    public static long getNanosFromString(@NonNull String timeString) {
        return getNanosFromInstant(getInstantFromString(timeString));
    }

    public static long getNanosFromNow() {
        return getNanosFromInstant(ZonedDateTime.now(ZoneId.of("UTC")).toInstant());
    }

    public static Timestamp getTimestampFromInstant(@NonNull Instant instant) {
        return Timestamp.from(instant);
    }

    public static Timestamp getTimestampFromString(@NonNull String timeString) {
        return getTimestampFromInstant(getInstantFromString(timeString));
    }

    public static Instant getInstantFromString(@NonNull String timeString) {
        // The parsed wall time has no zone of its own and is taken as UTC, so the result does not
        // depend on the JVM default zone.
        return LocalDateTime.parse(timeString, FORMATTER).toInstant(ZoneOffset.UTC);
    }

    public String getStringFromInstant(@NonNull Instant instant) {
        return FORMATTER.format(ZonedDateTime.ofInstant(instant, ZoneId.of("UTC")));
    }

    public String getStringDateFromInstant(@NonNull Instant instant) {
        return FORMATTER_DATE.format(ZonedDateTime.ofInstant(instant, ZoneId.of("UTC")));
    }

    public String getStringDateFromNano(long timestampInNano) {
        return FORMATTER_DATE.format(ZonedDateTime.ofInstant(getInstantFromNanos(timestampInNano), ZoneId.of("UTC")));
    }

    public long getMilisFromStringDate(@NonNull String timeString) {
        // Returns the millis at UTC midnight of the given day, for example "1970-01-02" gives
        // 86_400_000.
        return LocalDate.parse(timeString, FORMATTER_DATE).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
    }
}
