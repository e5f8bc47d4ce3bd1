/*
 * Goes through each .ini file in the data directory when constructed and, for every section other
 * than Instrument that lacks UnterminatedResponse, loads that command and saves it again under its
 * own name as an upgrade. A file that cannot be read is reported on standard output and the
 * remaining files are still processed.
 */
package nordadex;

import java.io.File;
import java.io.IOException;

import org.ini4j.Profile;
import org.ini4j.Wini;

/**
 * Brings instrument files written by earlier versions up to date:
 * each command section gets the UnterminatedResponse key.
 */
public class Upgrader {

    public Upgrader() {
        File[] files = new File(Main.dataDirectory).listFiles((dir, name) -> name.endsWith(".ini"));
        // listFiles gives null when the directory is missing or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String instrumentName = file.getName().replace(".ini", "");
            try {
                Wini instrument = new Wini(file);
                for (Profile.Section section : instrument.values()) {
                    if (!section.getName().equals("Instrument") && section.get("UnterminatedResponse") == null) {
                        Command command = new Command(instrumentName, section.getName());
                        command.setCommandAlias(section.getName());
                        command.save(null, "upgrade");
                    }
                }
            } catch (IOException ex) {
                System.out.println(String.format("Unable to upgrade %s\n%s", file.getName(), ex.getMessage()));
            }
        }
    }
}
