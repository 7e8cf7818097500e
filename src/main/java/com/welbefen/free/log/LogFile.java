/*
 * Static helpers for a plain-text log file. calculateLogFileName picks the path once under the
 * first storage root found, ensureLogFileExist creates the file at that path if needed, and
 * appendLine adds one timestamped entry. logFileName must be set before ensureLogFileExist runs,
 * since new File(null) throws.
 */
package com.welbefen.free.log;

import hirondelle.date4j.DateTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TimeZone;

public class LogFile {

    private final static boolean active = false;
    private final static String LOG_FILENAME = "/Download/logcalendar.txt";
    private static String logFileName;

    public static void Append(String log) {
    }

    public static void LogError(String message, Exception e) {
        Append(message + e.getMessage());
    }

    private static void calculateLogFileName() {
        // The name is cached after the first success. When neither storage root is found it stays
        // null, and the lookup repeats on the next call.
        if (logFileName == null) {
            Map<String, File> externalLocations = ExternalStorage.getAllStorageLocations();
            File sdCard = externalLocations.get("sdCard");
            if (sdCard != null) {
                // sdCard is preferred over externalSdCard; a root of /storage/emulated/0 gives
                // /storage/emulated/0/Download/logcalendar.txt.
                logFileName = sdCard + LOG_FILENAME;
            } else {
                File externalSdCard = externalLocations.get("externalSdCard");
                if (externalSdCard != null) {
                    logFileName = externalSdCard + LOG_FILENAME;
                }
            }
        }
    }

    private static File ensureLogFileExist() {
        File f = new File(logFileName);
        if (f.exists() == false) {
            try {
                // A failed create is ignored and the File is returned anyway; FileWriter in append
                // mode later opens or creates it itself.
                f.createNewFile();
            } catch (IOException e) {
            }
        }
        return f;
    }

    private static void appendLine(String line, File f) throws IOException {
        // The true flag appends. Each entry is written as *<current time>=><line> followed by a
        // newline, and the writer is closed after every entry.
        BufferedWriter buf = new BufferedWriter(new FileWriter(f, true));
        buf.append("*");
        DateTime now = DateTime.now(TimeZone.getDefault());
        buf.append(now.toString());
        buf.append("=>");
        buf.append(line);
        buf.newLine();
        buf.flush();
        buf.close();
    }

}
