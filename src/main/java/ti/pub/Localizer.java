package ti.pub;

import java.util.Enumeration;
import java.util.Locale;

/**
 * This class implements a mechanism for converting strings into allowable
 * equivalents in different locales.
 * <p>
 * This is done by an on-the-fly string substitution.  If a string is not found
 * in the map it is simply passed 'as-is' by {@link #staticLocalize staticLocalize}.
 */
public class Localizer
{
    /**
     * Make a localizer.
     * <p>
     * The file is read as a <b>Hashstore</b> whose entry named by the locale
     * holds the following variables:<br>
     * <ul>
     * <li>language
     * <li>country
     * <li>encoding (optional)
     * <li>translations
     * </ul>
     * For 'translations' a translation map is expected, where the keys
     * are the source terms and the values the target terms.
     * @param translationFilename Filename of the file to load translations from.
     * @param locale Name of the locale that the application is to be translated to.
     */
    @SuppressWarnings("unchecked")
	public Localizer (final String translationFilename, final String locale) 
    	throws Exception
    {
    	/*
    	 * Open the file and extract the entry of the locale
    	 */
        Hashstore locales = new Hashstore (translationFilename);
        // The locale entry must itself be a Hashstore, or this cast throws ClassCastException.
        Hashstore configuration = (Hashstore) locales.get (locale);

        final String language = (String) configuration.get ("language");
        final String country = (String) configuration.get ("country");
        // The encoding is optional, and a null value skips the re-decoding step below.
        final String encoding = (String) configuration.get ("encoding");
        /*
         * Set default locale and translation table
         */
        Locale.setDefault (new Locale (language, country));
        translations = (Hashstore) configuration.get ("translations");
        /*
         * If an encoding is specified, re-decode the translations with it
         */
        if (encoding != null) {
        	final Enumeration e = translations.keys ();
        	while (e.hasMoreElements ()) {
        		// Every key and value must be a String, or these casts throw ClassCastException.
        		final String key = (String) e.nextElement ();
        		String val = (String) translations.get (key);
                // getBytes uses the platform default charset, so this treats the stored text as
                // default-charset characters whose bytes are really in the named encoding. An
                // unknown encoding name throws UnsupportedEncodingException out of the
                // constructor.
                byte [] bytes = val.getBytes ();
                val = new String (bytes, 0, bytes.length, encoding);
                translations.put (key, val);
        	}
        }
    }

    /**
     * Look up the translation of a term.
     * @param key String to localize.
     * @return  Localized string or null if none could be found.
     */
    public final String localize (final String key) {
    	// Returns null for a term with no translation; staticLocalize turns that into the key
    	// itself.
    	return (String) translations.get (key);
    }

    private Hashstore translations;
    /**
     * Null until setStaticLocale succeeds, and shared by every caller of staticLocalize.
     */
    private static Localizer localizer = null;
    
    /**
     * Set the static localizer used by {@link #staticLocalize staticLocalize}.
     * @param translationFilename Filename of the file to load translations from.
     * @param locale Name of the locale that the application is to be translated to.
     */
    public final static void setStaticLocale (final String translationFilename, String locale) 
    	throws Exception 
    {
        // If construction throws, the assignment never happens and any localizer set earlier stays
        // in use.
        localizer = new Localizer (translationFilename, locale);
    }

    /**
     * Outputs string in user locale, given a predefined locale
     * conversion table.
     * @param key String in source-code language.
     * @return Result of localization or <b>key</b> if no translation
     * 		could be found (see {@link #setStaticLocale setStaticLocale})
     * 		for the specified term.
     * @see #setStaticLocale
     */
    public final static String staticLocalizer (final String key) {
    	return staticLocalize (key);
    }

    
    /**
     * Same as {@link #staticLocalizer staticLocalizer}.
     */
    public final static String staticLocalize (final String key) {
        String loc = null;
    	/*
    	 * Use the static localizer if one is set, else return the key
    	 */
        if (localizer != null) {
            loc = localizer.localize (key);
        }
        // A missing term and an unset localizer both end up here as null, and both fall back to
        // the untranslated key.
        if (loc != null) {
        	return loc;
        }
        else {
        	return key;
        }
    }
    

}
