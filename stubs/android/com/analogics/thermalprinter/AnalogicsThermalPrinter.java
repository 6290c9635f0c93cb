// Stand-in for the Analogics Bluetooth thermal printer (a device, not to be had here): it prints
// on the printers of printersInReach, by Bluetooth address, and refuses any other address.
package com.analogics.thermalprinter;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalogicsThermalPrinter {
    /** What each printer in reach has printed, by its address. */
    public static final Map<String, StringBuilder> printersInReach = new LinkedHashMap<>();

    public void Call_PrintertoPrint(String address, String data) throws Exception {
        StringBuilder printer = printersInReach.get(address);
        if (printer == null) throw new Exception("No printer answers at " + address);
        printer.append(data);
    }
}
