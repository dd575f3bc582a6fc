// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package org.bukkit.persistence;

/** The type of a value kept in a PersistentDataContainer. */
public final class PersistentDataType<C> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>();

    private PersistentDataType() {}
}
