/*
 * Checks that Localizer reads the named locale's entry from a translation file, translates phrases
 * through its translations table and sets the default Locale from the entry's language and
 * country.
 */
package ti.pub;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalizerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void translatesFromTheLocalesEntry() throws Exception {
        File f = tmp.newFile("tr.conf");
        FileWriter w = new FileWriter(f);
        w.write("de = { language = de; country = DE; translations = { Save = Speichern; \"Open file\" = \"Datei oeffnen\"; }; };\n");
        w.close();
        Locale before = Locale.getDefault();
        try {
            Localizer l = new Localizer(f.getPath(), "de");
            assertEquals("Datei oeffnen", l.localize("Open file"));
            // A phrase without a translation gives null rather than the phrase.
            assertNull(l.localize("Exit"));
            assertEquals("DE", Locale.getDefault().getCountry());
        } finally {
            // The constructor changes the JVM-wide default Locale, so it is restored for later
            // tests.
            Locale.setDefault(before);
        }
    }
}
