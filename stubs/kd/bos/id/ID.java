/* Stand-in for the platform's id generator. */
package kd.bos.id;

import kd.bos.standin.DataStore;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return DataStore.newId();
    }

    public static String genStringId() {
        return String.valueOf(DataStore.newId());
    }
}
