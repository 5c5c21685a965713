package com.mividex.transmit;

/**
 * A key device seen in a Bluetooth scan: its name (the device serial number) and address.
 * Two infos with the same address are the same device.
 */
public class EsDeviceInfo {
    private final String name;
    private final String address;

    public EsDeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EsDeviceInfo && address != null && address.equals(((EsDeviceInfo) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
