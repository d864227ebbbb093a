/*
 * Tallies the kind characters 'M', 'S', 'J' and 'W', ignoring any other, and reports the tally of
 * the kind chosen with setKind.
 */
package sum.crypto.util;

public class KindCounter {

    char kind = 'N';
    int result = 0;
    int mCount = 0;
    int sCount = 0;
    int jCount = 0;
    int wCount = 0;

    public KindCounter() {
    }

    public void setKind(char k) {
        kind = k; 
    }

    public void countKind(char k) {
        if ( k == 'M' ) {
            mCount++;
        } else if ( k == 'S' ) {
            sCount++;
        } else if ( k == 'J' ) {
            jCount++;
        } else if ( k == 'W' ) {
            wCount++;
        }
    }

    public char getKind() {
        return kind;
    }

    /**
     * For a kind outside the four, result keeps its last value: 0 at first, or for example 3 if an
     * earlier call read an 'M' count of 3.
     */
    public int getCount() {
        if ( kind == 'M' ) {
            result = mCount;
        } else if ( kind == 'S' ) {
            result = sCount;
        } else if ( kind == 'J' ) {
            result = jCount;
        } else if ( kind == 'W' ) {
            result = wCount;
        }
        return result;
    }
}
