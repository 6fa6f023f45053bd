package ti.awt;

import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Text area of a console: what is written to getWriter is appended to it, and the lines typed
 * into it after that are read from getReader.
 */
public class ConsoleTextArea extends TextArea {

    /** Where the text typed since the last output starts. */
    private int inputStart = 0;
    /** Lines typed and not read yet. */
    private StringBuffer typed = new StringBuffer();

    public ConsoleTextArea(int rows, int cols) {
        super(rows, cols);
        addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    // The newline is in the text only after this event is handled.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            lineTyped();
                        }
                    });
                }
            }
        });
    }

    private void lineTyped() {
        String text = getText();
        int end = text.lastIndexOf('\n') + 1;
        if (end > inputStart) {
            synchronized (typed) {
                typed.append(text.substring(inputStart, end));
                typed.notifyAll();
            }
            inputStart = end;
        }
    }

    public Writer getWriter() {
        return new Writer() {
            public void write(char[] buf, int off, int len) {
                ConsoleTextArea.this.append(new String(buf, off, len));
                inputStart = getText().length();
            }

            public void flush() {
            }

            public void close() {
            }
        };
    }

    public Reader getReader() {
        return new Reader() {
            public int read(char[] buf, int off, int len) throws InterruptedIOException {
                synchronized (typed) {
                    try {
                        while (typed.length() == 0) {
                            typed.wait();
                        }
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    int n = Math.min(len, typed.length());
                    typed.getChars(0, n, buf, off);
                    typed.delete(0, n);
                    return n;
                }
            }

            public void close() {
            }
        };
    }
}
