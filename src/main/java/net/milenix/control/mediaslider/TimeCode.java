package net.milenix.control.mediaslider;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Value object to represent video timecodes in a convenient
 * way. Timecodes are represented using seconds and milliseconds.
 */
class TimeCode implements Serializable, Comparable<TimeCode>
{
    private static DecimalFormat twoDigit = new DecimalFormat("00");
    private static DecimalFormat threeDigit = new DecimalFormat("000");

    private int secs;
    private int millis;

    public TimeCode()
    {

    }

    public TimeCode(int secs)
    {
        this.secs = secs;
    }

    public TimeCode(int secs, int millis)
    {
        this.secs = secs;
        this.millis = millis;
    }

    /**
     * Parses the given timecode string. Only the leading part of the string
     * made up of digits, colons, dots and spaces is parsed; anything after
     * it is ignored.
     *
     * @param s The HH:MM:SS.fff String
     * @throws IllegalArgumentException if the string is null or cannot be parsed
     */

    public TimeCode(String s) throws IllegalArgumentException
    {
        if (s == null)
        {
            throw new IllegalArgumentException("Passing null timecode string");
        }
        char[] chars = s.toCharArray();

        int end = 0;

        // The scan stops at the first character that is not a digit, colon, dot or space, so
        // "00:01:02.5 extra" keeps only "00:01:02.5 ".
        for (end = 0; end < chars.length; end++)
        {
            char c = chars[end];
            if (!Character.isDigit(c) && c != ':' && c != '.' && c != ' ')
            {
                break;
            }
        }

        // Trimming removes the leading and trailing spaces that the scan allowed, which the number
        // parsers would otherwise reject.
        s = new String(chars, 0, end).trim();

        String[] parts = s.split(":");
        try
        {
            secs = 3600 * Integer.parseInt(parts[0]);
            secs += 60 * Integer.parseInt(parts[1]);

            float secsFloat = Float.parseFloat(parts[2]);
            secs += (int) secsFloat;

            // The fraction is taken from the float seconds value. For example, "01:02:03.5" gives
            // secs 3600 + 120 + 3 = 3723 and millis 500.
            millis = (int)(1000 * secsFloat) % 1000;
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException ex)
        {
            // Number format failures and missing fields are rethrown as IllegalArgumentException, so
            // callers catch a single type for unparseable input.
            throw new IllegalArgumentException("Cannot parse timecode string: " + s);
        }
    }

    @Override
    public String toString()
    {
        return formatAshhmmssMillis(secs, millis);
    }

    public String toShortString()
    {
        // Hours appear only when nonzero and minutes are not padded. For example, 3723 seconds
        // gives "1:2:03" and 125 seconds gives "2:05".
        int hours = secs / 3600;
        int mins = (secs - 3600 * hours) / 60;
        int secs = this.secs - 3600 * hours - 60 * mins;

        return (hours > 0 ? hours + ":" : "") + mins + ":" + twoDigit.format(
                secs);
    }

    public int getSecs()
    {
        return secs;
    }

    public void setSecs(int secs)
    {
        this.secs = secs;
    }

    public int getMillis()
    {
        return millis;
    }

    public void setMillis(int millis)
    {
        this.millis = millis;
    }

    public void setFrames(int frames)
    {
        this.millis = frames;
    }

    private static String formatAshhmmssMillis(int secsFromStart, int millis)
    {
        // Hours, minutes and seconds are always zero padded. For example, 3723 seconds with 500
        // millis gives "01:02:03.500".
        int hours = secsFromStart / 3600;
        int mins = (secsFromStart - 3600 * hours) / 60;
        int secs = secsFromStart - 3600 * hours - 60 * mins;

        // The fractional part is left out entirely when millis is zero, so 3723 seconds prints as
        // "01:02:03".
        return twoDigit.format(hours) + ":" + twoDigit.format(mins) + ":" +
                twoDigit.format(secs) +
                (millis != 0 ? "." + threeDigit.format(millis) : "");

    }

    public long asMillis()
    {
        return 1000 * secs + millis;
    }

    public static TimeCode fromMillis(long millis)
    {
        // Splits a millisecond count into whole seconds and remainder. For example, 61250 gives 61
        // seconds and 250 millis.
        int secs = (int) (millis / 1000);
        int fraction = (int) (millis % 1000);

        return new TimeCode(secs, fraction);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final TimeCode other = (TimeCode) obj;
        if (this.secs != other.secs)
        {
            return false;
        }
        if (this.millis != other.millis)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return 7;
    }

    @Override
    public int compareTo(TimeCode o)
    {
        // Orders by total milliseconds, the same value that asMillis computes.
        return secs * 1000 + millis - (o.secs * 1000 + o.millis);
    }

}
