// Stand-in for the host platform's CPU information: the highest clock the OS reports, in MHz
// (Linux cpufreq or /proc/cpuinfo), 0 when it reports none.
package com.fenrarex.transfer.device;

import java.nio.file.Files;
import java.nio.file.Paths;

public final class CpuInfo {
    private CpuInfo() {}

    public static int getMaxMhz() {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(
                    Paths.get("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))).trim()) / 1000;
        } catch (Exception noCpufreq) {
            double max = 0;
            try {
                for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo")))
                    if (line.startsWith("cpu MHz"))
                        max = Math.max(max, Double.parseDouble(line.substring(line.indexOf(':') + 1).trim()));
            } catch (Exception noCpuinfo) {
                // not Linux: nothing to report
            }
            return (int) max;
        }
    }
}
