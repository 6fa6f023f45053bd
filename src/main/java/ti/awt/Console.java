/*
 * A window holding a 50-row by 80-column ConsoleTextArea in a monospaced font, exposing that
 * area's reader and writer; the constructor packs and shows the window at once.
 */
package ti.awt;

import java.awt.Font;
import java.awt.Frame;
import java.io.Reader;
import java.io.Writer;

public class Console extends Frame {

    private ConsoleTextArea console = new ConsoleTextArea(50, 80);

    public Console() {
        super( "Console");
        console.setFont(new Font("Monospaced", Font.PLAIN, 12));
        add(console);
        pack();
        show();
    }

    public Reader getReader() {
        return console.getReader();
    }

    public Writer getWriter() {
        return console.getWriter();
    }

}
