/*
 * Keeps a process-wide cache of Android typefaces keyed by lower-cased family name plus bold and
 * italic flags, and resolves requests against it with fallbacks. loadFonts must run first: it
 * seeds sans-serif and monospace entries in four styles, then registers each font file that
 * MclTrueTypeInfo can parse from the system font directory and the directory given by FileUtils,
 * deferring each file's Typeface creation until first use. getTypeface returns an exact match when
 * one loads. Otherwise it derives a style from a regular font whose name matches minus a b/i/bi
 * suffix, then falls back to monospace, Roboto or sans-serif entries, caching the styled typefaces
 * it synthesizes.
 */
package com.evdazo.gui;

import android.graphics.Typeface;
import android.util.Log;

import com.evdazo.MclTrueTypeInfo;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class FontLibrary
{
    /**
     * Name prefix that, together with "monaco" and "monospace", makes TypefaceKey.isMono true,
     * which sends unmatched requests to the MONO entries.
     */
    public final static String COURIER_NEW = "cour";
    public final static String TAHOMA_FONTNAME = "tahoma";
    public static final String ROBOTO_FONTNAME = "Roboto-Regular";

    public static final String DEFAULT_FONT_NAME = "default";
    public static final String DEFAULT_MONO = "default_mono";

    /**
     * Ready-made keys for the four styles of each family. The DEFAULT and MONO keys are seeded by
     * loadFonts and read as fallbacks in getTypeface. The ROBOTO keys are filled by a registered
     * font whose lower-cased family and flags match, or by styles that getTypeface synthesizes.
     */
    public static final TypefaceKey TAHOMA = TypefaceKey.named(TAHOMA_FONTNAME).build();
    public static final TypefaceKey TAHOMA_BOLD = TypefaceKey.named(TAHOMA_FONTNAME).bold().build();
    public static final TypefaceKey TAHOMA_ITALIC = TypefaceKey.named(TAHOMA_FONTNAME).italic().build();
    public static final TypefaceKey TAHOMA_BOLD_ITALIC = TypefaceKey.named(TAHOMA_FONTNAME).bold().italic().build();

    public static final TypefaceKey DEFAULT = TypefaceKey.named(DEFAULT_FONT_NAME).build();
    public static final TypefaceKey DEFAULT_BOLD = TypefaceKey.named(DEFAULT_FONT_NAME).bold().build();
    public static final TypefaceKey DEFAULT_ITALIC = TypefaceKey.named(DEFAULT_FONT_NAME).italic().build();
    public static final TypefaceKey DEFAULT_BOLD_ITALIC = TypefaceKey.named(DEFAULT_FONT_NAME).bold().italic().build();

    public static final TypefaceKey MONO = TypefaceKey.named(DEFAULT_MONO).build();
    public static final TypefaceKey MONO_BOLD = TypefaceKey.named(DEFAULT_MONO).bold().build();
    public static final TypefaceKey MONO_ITALIC = TypefaceKey.named(DEFAULT_MONO).italic().build();
    public static final TypefaceKey MONO_BOLD_ITALIC = TypefaceKey.named(DEFAULT_MONO).bold().italic().build();

    public static final TypefaceKey ROBOTO = TypefaceKey.named(ROBOTO_FONTNAME).build();
    public static final TypefaceKey ROBOTO_BOLD = TypefaceKey.named(ROBOTO_FONTNAME).bold().build();
    public static final TypefaceKey ROBOTO_ITALIC = TypefaceKey.named(ROBOTO_FONTNAME).italic().build();
    public static final TypefaceKey ROBOTO_BOLD_ITALIC = TypefaceKey.named(ROBOTO_FONTNAME).bold().italic().build();

    /**
     * Shared static registry of every known typeface. Entries are added during loading and when
     * getTypeface synthesizes a style, and a put under an existing key replaces the earlier entry.
     */
    private static TypefaceProxyMap library = new TypefaceProxyMap();

    /**
     * Set before any loading starts, so loadFonts runs its body once per process even if it is
     * called again.
     */
    private static boolean isLoaded = false;

    /**
     * Convenience form that builds a key from the name and flags; TypefaceKey lower-cases the
     * name, so "Tahoma" and "tahoma" reach the same entry.
     */
    public static Typeface getTypeface(String name, boolean isBold, boolean isItalic)
    {
        return getTypeface(TypefaceKey.named(name).bold(isBold).italic(isItalic).build());
    }

    /**
     * Strips a trailing style suffix to guess the regular font's name, matching case-insensitively
     * but keeping the rest of the name as given. The "bi" test must come first because such names
     * also end in "i": "tahomabi" and "tahomab" both give "tahoma". Any other name ending in b or
     * i is also trimmed by one letter.
     */
    private static String getRegularFontName(String fontName)
    {
        String fn = fontName;
        if (fontName.toLowerCase(Locale.US).endsWith("bi"))
        {
            fn = fontName.substring(0, fontName.length() - 2);
        }
        else if (fontName.toLowerCase(Locale.US).endsWith("i"))
        {
            fn = fontName.substring(0, fontName.length() - 1);
        }
        else if (fontName.toLowerCase(Locale.US).endsWith("b"))
        {
            fn = fontName.substring(0, fontName.length() - 1);
        }

        return fn;
    }

    /**
     * Resolves a key in up to four stages and may add entries to the library as it goes, so a
     * later request for a synthesized style returns the cached object. It expects loadFonts to
     * have run, because the monospace and sans-serif fallbacks read their entries without a null
     * check.
     */
    public static Typeface getTypeface(TypefaceKey tk)
    {
        TypefaceProxy proxy;
        // Exact hit: the entry exists and its typeface, possibly loaded from its file just now, is
        // non-null.
        if ((proxy = library.get(tk)) != null
            && proxy.getTypeface
            () != null)
        {
            return proxy.getTypeface();
        }
        else
        {
            // First - is it just another bold/italic version of the same font?
            if (proxy == null)
            {
                // Not defined. Find the regular version of the font.
                String fn = getRegularFontName(tk.getName());
                // Tried only when a suffix was actually stripped; for example, "arialbi" with bold
                // and italic set looks up the regular-style key "arial".
                if (!fn.equals(tk.getName()))
                {
                    TypefaceKey tmptk = TypefaceKey.named(fn).build();

                    if (library.containsKey(tmptk))
                    {
                        Typeface tfReg = library.get(tmptk).getTypeface();
                        if (tfReg != null)
                        {
                            // Starts as the regular face, so a key with neither flag set caches
                            // the regular face under its own name.
                            Typeface tfStyled = tfReg;

                            if (tk.isItalic() && tk.isBold())
                            {
                                tfStyled = Typeface.create(tfReg, Typeface.BOLD_ITALIC);
                            }
                            else if (tk.isItalic())
                            {
                                tfStyled = Typeface.create(tfReg, Typeface.ITALIC);
                            }
                            else if (tk.isBold())
                            {
                                tfStyled = Typeface.create(tfReg, Typeface.BOLD);
                            }

                            // The rebuilt key equals tk, so the next request for it is answered by
                            // the exact-hit branch at the top.
                            library.put(TypefaceKey.named(tk.getName()).bold(tk.isBold()).italic(tk.isItalic()).build(), new TypefaceProxy(tfStyled));

                            return tfStyled;
                        }
                    }
                }
            }
        }

        // Reached when no entry exists and no regular form helps, or when an entry exists but gave
        // no typeface. Names starting with cour, monaco or monospace get the seeded monospace face
        // in the requested style.
        if (tk.isMono())
        {
            if (tk.isBold() && tk.isItalic())
            {
                return library.get(MONO_BOLD_ITALIC).getTypeface();
            }
            if (tk.isBold())
            {
                return library.get(MONO_BOLD).getTypeface();
            }
            if (tk.isItalic())
            {
                return library.get(MONO_ITALIC).getTypeface();
            }

            return library.get(MONO).getTypeface();
        }
        else
        {
            // Other names try the Roboto entry for the requested style, then the regular Roboto
            // entry.
            Typeface tf = null;
            if (tk.isBold() && tk.isItalic())
            {
                if (library.get(ROBOTO_BOLD_ITALIC) != null)
                {
                    tf = library.get(ROBOTO_BOLD_ITALIC).getTypeface();
                }
            }
            else if (tk.isBold())
            {
                if (library.get(ROBOTO_BOLD) != null)
                {
                    tf = library.get(ROBOTO_BOLD).getTypeface();
                }
            }
            else if (tk.isItalic())
            {
                if (library.get(ROBOTO_ITALIC) != null)
                {
                    tf = library.get(ROBOTO_ITALIC).getTypeface();
                }
            }

            if (tf == null)
            {
                if (library.get(ROBOTO) != null)
                {
                    tf = library.get(ROBOTO).getTypeface();
                }
            }

            // At least we have a typeface at this point, but if we got the family and still have isBold / isItalic requirements
            // we'll produce that typeface this way
            if (tf != null)
            {
                // If the face found lacks a requested style, the style is synthesized and stored
                // under the Roboto key for it. For example, a bold request with no ROBOTO_BOLD
                // entry takes ROBOTO, whose isBold is false. It creates a BOLD variant and caches
                // it as ROBOTO_BOLD, so the next bold request finds it at its first lookup.
                if (tk.isBold() && tk.isItalic() && (!tf.isBold() || !tf.isItalic()))
                {
                    tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
                    library.put(ROBOTO_BOLD_ITALIC, new TypefaceProxy(tf));
                }
                else if (tk.isBold() && !tf.isBold())
                {
                    tf = Typeface.create(tf, Typeface.BOLD);
                    library.put(ROBOTO_BOLD, new TypefaceProxy(tf));
                }
                else if (tk.isItalic() && !tf.isItalic())
                {
                    tf = Typeface.create(tf, Typeface.ITALIC);
                    library.put(ROBOTO_ITALIC, new TypefaceProxy(tf));
                }
            }
            else
            {
                // No Roboto font is available, so the request falls back to the sans-serif entries
                // seeded by loadFonts.
                if (tk.isBold() && tk.isItalic())
                {
                    return library.get(DEFAULT_BOLD_ITALIC).getTypeface();
                }
                if (tk.isBold())
                {
                    return library.get(DEFAULT_BOLD).getTypeface();
                }
                if (tk.isItalic())
                {
                    return library.get(DEFAULT_ITALIC).getTypeface();
                }

                return library.get(DEFAULT).getTypeface();
            }

            return tf;
        }
    }

    /**
     * Must run before getTypeface is used, because the seeded DEFAULT and MONO entries are the
     * fallbacks that getTypeface depends on.
     */
    public static void loadFonts()
    {
        if (isLoaded == false)
        {
            isLoaded = true;

            library.put(DEFAULT, new TypefaceProxy(Typeface.SANS_SERIF));
            library.put(DEFAULT_BOLD, new TypefaceProxy(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)));
            library.put(DEFAULT_ITALIC, new TypefaceProxy(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC)));
            library.put(DEFAULT_BOLD_ITALIC, new TypefaceProxy(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC)));

            library.put(MONO, new TypefaceProxy(Typeface.MONOSPACE));
            library.put(MONO_BOLD, new TypefaceProxy(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)));
            library.put(MONO_ITALIC, new TypefaceProxy(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC)));
            library.put(MONO_BOLD_ITALIC, new TypefaceProxy(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)));

            // System fonts load before the MCL directory, so an MCL font with the same family name
            // and style replaces the system font's entry.
            loadSystemFonts();
            loadMclFonts();
        }
    }

    private static void loadSystemFonts()
    {
        String systemFontDirectory = "/system/fonts";

        loadFontsFromDir(systemFontDirectory);
    }

    private static void loadMclFonts()
    {
        String mclFontDirectory = FileUtils.getMclFontDirectoryPath();

        loadFontsFromDir(mclFontDirectory);
    }

    /**
     * Registers each parseable font file under its family name and the bold and italic flags read
     * by MclTrueTypeInfo. Only the file is stored, so its Typeface is built on first lookup. A
     * directory that does not exist is ignored.
     */
    public static void loadFontsFromDir(String directory)
    {
        File fontDir = new File(directory);

        if (fontDir.exists() == false)
        {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read, in which case
        // nothing is added.
        File[] fontFiles = fontDir.listFiles();

        if (fontFiles != null)
        {
            for (File fontFile : fontFiles)
            {
                MclTrueTypeInfo mti = MclTrueTypeInfo.Load(fontFile.getAbsolutePath());
                // Files that MclTrueTypeInfo cannot load yield null and are skipped.
                if (mti != null)
                {
                    String name = mti.getFamilyName();
                    Log.v("MclDebugJava", fontFile.getName() + " > " + name);
                    library.put(TypefaceKey.named(name).bold(mti.IsBold()).italic(mti.IsItalic()).build(), new TypefaceProxy(fontFile));
                }
            }
        }
    }

    /**
     * Holds either a ready Typeface or a font file to load on demand; once a Typeface has been
     * created, getTypeface keeps and reuses it.
     */
    private static class TypefaceProxy
    {
        private Typeface typeface;
        private File fontFile;

        private TypefaceProxy(File fontFile)
        {
            this.fontFile = fontFile;
        }

        private TypefaceProxy(Typeface typeface)
        {
            this.typeface = typeface;
        }

        private Typeface getTypeface()
        {
            if (typeface == null)
            {
                // Lazily load the typeface from its font file
                typeface = Typeface.createFromFile(fontFile);
            }

            return typeface;
        }
    }

    /**
     * HashMap whose put and get simply delegate to the superclass; get takes a TypefaceKey, as an
     * overload beside HashMap.get(Object).
     */
    private static class TypefaceProxyMap extends HashMap<TypefaceKey, TypefaceProxy>
    {
        @Override
        public TypefaceProxy put(TypefaceKey key, TypefaceProxy value)
        {
            return super.put(key, value);
        }

        public TypefaceProxy get(TypefaceKey key)
        {
            return super.get(key);
        }
    }

    /**
     * Immutable lookup key. The name is lower-cased on construction, so equality and hashing
     * ignore the case of the family name but tell apart every bold and italic combination.
     */
    public static class TypefaceKey
    {
        private final String  name;
        private final boolean isBold;
        private final boolean isItalic;

        private TypefaceKey(String name, boolean isBold, boolean isItalic)
        {
            // Throws NullPointerException if the builder's name is null, so Builder.named must
            // receive a non-null name.
            this.name = name.toLowerCase(Locale.US);
            this.isBold = isBold;
            this.isItalic = isItalic;
        }

        /**
         * Matches by prefix on the lower-cased name, so any name that starts with one of these
         * three strings counts as monospace.
         */
        public boolean isMono()
        {
            return name.toLowerCase(Locale.US).startsWith(COURIER_NEW)
                || name.toLowerCase(Locale.US).startsWith("monaco")
                || name.toLowerCase(Locale.US).startsWith("monospace");
        }

        public String getName()
        {
            return name;
        }

        public boolean isBold()
        {
            return isBold;
        }

        public boolean isItalic()
        {
            return isItalic;
        }

        public static Builder named(String name)
        {
            Builder builder = new Builder();
            builder.name = name;

            return builder;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            TypefaceKey that = (TypefaceKey)o;

            if (isBold != that.isBold)
            {
                return false;
            }
            if (isItalic != that.isItalic)
            {
                return false;
            }
            if (!name.equals(that.name))
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            // Uses the usual 31-multiplier combination of the same three fields that equals
            // compares, so equal keys always hash alike.
            int result = name.hashCode();
            result = 31 * result + (isBold ? 1 : 0);
            result = 31 * result + (isItalic ? 1 : 0);

            return result;
        }

        /**
         * Both flags start false. The no-argument bold() and italic() set them, while the boolean
         * forms copy a caller's flags, as getTypeface(String, boolean, boolean) does.
         */
        public static class Builder
        {
            private String  name;
            private boolean isBold   = false;
            private boolean isItalic = false;

            public Builder()
            {
            }

            public Builder bold()
            {
                isBold = true;
                return this;
            }

            public Builder italic()
            {
                isItalic = true;
                return this;
            }

            public Builder bold(boolean isBold)
            {
                this.isBold = isBold;
                return this;
            }

            public Builder italic(boolean isItalic)
            {
                this.isItalic = isItalic;
                return this;
            }

            public TypefaceKey build()
            {
                return new TypefaceKey(name, isBold, isItalic);
            }
        }
    }
}
