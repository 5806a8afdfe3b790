package app.collect;

public class CapacityMath {

    // grows by about half, at least to minCapacity; Integer.MAX_VALUE once that overflows
    public static int grow(int oldLength, int minCapacity) {
        int grown = oldLength + (oldLength >> 1) + 1;
        if (grown < minCapacity) {
            // grow(8, 20): 13 falls short, so highestOneBit(19) << 1 gives 32.
            grown = Integer.highestOneBit(minCapacity - 1) << 1;
        }
        return grown < 0 ? Integer.MAX_VALUE : grown;
    }
}
