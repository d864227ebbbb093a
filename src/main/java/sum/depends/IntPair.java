/*
 * Holds two package-visible ints, first and second, with read-only getters.
 */
package sum.depends;

class IntPair {
    int first;
    int second;

    IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    int getSecond() {
        return second;
    }

    int getFirst() {
        return first;
    }
}
