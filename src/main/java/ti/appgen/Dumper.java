package ti.appgen;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

public class Dumper
{
	protected Writer out;

	public Dumper(Writer out) {
		setOut(out);
	}

	protected void setOut(Writer out) {
		this.out = out;
	}

	protected void dumpCopyright(Writer out) throws IOException {
		dumpComment(out, "    Copyright Acme Widgets 2000. All Rights Reserved.");
	}

	/**
	 * Line separator used for the generated text, fixed to \n whatever the host platform.
	 */
	public static final String EOL = "\n";

	public static void dumpComment(Writer out, String str) throws IOException {
		// The tokenizer skips consecutive separators, so blank lines vanish: "a\n\nb" yields just
		// " * a" and " * b".
		StringTokenizer stok = new StringTokenizer(str, EOL);
		out.write("/*============================================================================="+EOL);

		while (stok.hasMoreElements()) {
			out.write(" * "+stok.nextToken()+EOL);
		}

		out.write(" */"+EOL);
	}

	protected void dumpEmacsLocalVars(Writer out) throws IOException {
	    // A form-feed page break and then a Local Variables block that sets tab width 4 and C
	    // indentation for editors that read such blocks.
	    out.write("\f" + EOL);
	    out.write("/*" + EOL);
	    out.write(" *   Local Variables:" + EOL);
	    out.write(" *   tab-width: 4" + EOL);
	    out.write(" *   indent-tabs-mode: nil" + EOL);
	    out.write(" *   mode: c" + EOL);
	    out.write(" *   c-indentation-style: gnu" + EOL);
	    out.write(" *   eval: (c-set-offset 'substatement-open '0)" + EOL);
	    out.write(" *   eval: (c-set-offset 'case-label '+)" + EOL);
	    out.write(" *   eval: (c-set-offset 'inclass '+)" + EOL);
	    out.write(" *   eval: (c-set-offset 'inline-open '+)" + EOL);
	    out.write(" *   c-basic-offset: 4" + EOL);
	    out.write(" *   End:" + EOL);
	    out.write(" */" + EOL);
	}

}
