/*
 * Hands back the index it is given; the width argument plays no part in the result.
 */
package network;

/**
 * An index step of the string-hiding machinery: it leaves the index as it is.
 */
public class Network {

    public static int advance(int index, int width) {
        return index;
    }
}
