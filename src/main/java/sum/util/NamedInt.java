/*
 * Package-private pair of a fixed name and a changeable int value.
 */
package sum.util;

class NamedInt {

    String name;
    int value;


    NamedInt(String name, int value) {
        this.name = name;
        this.value = value;
    }

    String getName() {
        return name;
    }
    int getValue() {
        return value;
    }
    void setValue(int value) {
        this.value = value;
    }

}
