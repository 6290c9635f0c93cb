// Stand-in for the Analogics 2-inch Bluetooth printer's text API (a device, not to be had here):
// the printer's escape codes for the calls the app makes.
package com.analogics.thermalAPI;

public class Bluetooth_Printer_2inch_ThermalAPI {

    public String font_Courier_34(String text) {
        return "\u001bF34" + text + "\n";
    }

    public String textLineSpacing(int lines) {
        StringBuilder feed = new StringBuilder();
        for (int i = 0; i < lines; i++) feed.append('\n');
        return feed.toString();
    }
}
