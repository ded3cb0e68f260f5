/*
 * Holds integer constants used as positions within a set of int arrays, plus fifteen arrays of
 * attribute ids. The class is pure data with no behaviour; a lookup reads an array element at one
 * of the index constants. Nothing here ties a given index constant to a given array, so a caller
 * must pair them itself, and an index is only valid below the length of the array it is used with.
 */
package app.res;

public final class AttrIds {
    /*
     * Indices into the styleable attribute arrays below.
     */
    public static final int attrId01 = 2;
    /**
     * Values repeat (attrId02 and attrId03 are both 3) and do not rise steadily, so the constants
     * cannot be treated as a sequence. As static final ints with constant initialisers they are
     * inlined into calling code at compile time, so changing one means recompiling every user.
     */
    public static final int attrId02 = 3;
    public static final int attrId03 = 3;
    public static final int attrId04 = 4;
    public static final int attrId05 = 1;
    public static final int attrId06 = 0;
    public static final int attrId07 = 2;
    public static final int attrId08 = 1;
    public static final int attrId09 = 3;
    public static final int attrId10 = 2;
    public static final int attrId11 = 4;
    public static final int attrId12 = 3;
    public static final int attrId13 = 5;
    public static final int attrId14 = 6;
    public static final int attrId15 = 0;
    public static final int attrId16 = 1;
    public static final int attrId17 = 0;
    public static final int attrId18 = 2;
    public static final int attrId19 = 1;
    public static final int attrId20 = 3;
    public static final int attrId21 = 2;
    public static final int attrId22 = 4;
    public static final int attrId23 = 3;
    public static final int attrId24 = 5;
    public static final int attrId25 = 4;
    public static final int attrId26 = 6;
    public static final int attrId27 = 5;
    public static final int attrId28 = 7;
    public static final int attrId29 = 6;
    public static final int attrId30 = 8;
    public static final int attrId31 = 7;
    public static final int attrId32 = 9;
    public static final int attrId33 = 8;
    public static final int attrId34 = 10;
    public static final int attrId35 = 9;
    public static final int attrId36 = 11;
    public static final int attrId37 = 12;
    public static final int attrId38 = 0;
    public static final int attrId39 = 13;
    public static final int attrId40 = 1;
    public static final int attrId41 = 14;
    public static final int attrId42 = 2;
    public static final int attrId43 = 15;
    public static final int attrId44 = 3;
    public static final int attrId45 = 16;
    public static final int attrId46 = 4;
    /**
     * From here values pass 16, the last index of the 17-entry styleableAttrs12; values from 17 to
     * 35 are in range only for styleableAttrs07, whose 36 entries span indices 0 to 35.
     */
    public static final int attrId47 = 17;
    public static final int attrId48 = 5;
    public static final int attrId49 = 18;
    public static final int attrId50 = 6;
    public static final int attrId51 = 0;
    public static final int attrId52 = 19;
    public static final int attrId53 = 7;
    public static final int attrId54 = 1;
    public static final int attrId55 = 20;
    public static final int attrId56 = 8;
    public static final int attrId57 = 2;
    public static final int attrId58 = 21;
    public static final int attrId59 = 9;
    public static final int attrId60 = 3;
    public static final int attrId61 = 22;
    public static final int attrId62 = 4;
    public static final int attrId63 = 23;
    public static final int attrId64 = 5;
    public static final int attrId65 = 24;
    public static final int attrId66 = 25;
    public static final int attrId67 = 0;
    public static final int attrId68 = 26;
    public static final int attrId69 = 1;
    public static final int attrId70 = 27;
    public static final int attrId71 = 2;
    public static final int attrId72 = 28;
    public static final int attrId73 = 3;
    public static final int attrId74 = 29;
    public static final int attrId75 = 4;
    public static final int attrId76 = 30;
    public static final int attrId77 = 5;
    public static final int attrId78 = 31;
    public static final int attrId79 = 6;
    public static final int attrId80 = 32;
    public static final int attrId81 = 7;
    public static final int attrId82 = 33;
    public static final int attrId83 = 8;
    public static final int attrId84 = 34;
    public static final int attrId85 = 9;
    public static final int attrId86 = 35;
    public static final int attrId87 = 10;
    public static final int attrId88 = 11;
    /**
     * The last six constants restart at 0 twice and stay within 0 to 2, a range every array can
     * hold except styleableAttrs04 (one entry) and styleableAttrs01 (two entries).
     */
    public static final int attrId89 = 0;
    public static final int attrId90 = 1;
    public static final int attrId91 = 2;
    public static final int attrId92 = 0;
    public static final int attrId93 = 1;
    public static final int attrId94 = 2;

    /*
     * Styleable attribute id arrays.
     */
    public static final int[] styleableAttrs01 = new int[] { 16843534, 2130903936 };

    /**
     * Within each array the ids appear in ascending order, and an index constant names a position
     * rather than an id, so inserting, removing or reordering an element shifts the meaning of
     * every index pointing past it.
     */
    public static final int[] styleableAttrs02 = new int[] { 16843247, 16843248, 16843249, 2130903389, 2130904018, 2130904019 };

    public static final int[] styleableAttrs03 = new int[] { 16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903382, 2130903383, 2130903384, 2130903388, 2130903825, 2130903877 };

    /**
     * final fixes only the array reference; elements stay writable, and since each array is one
     * shared instance a write is seen by every reader.
     */
    public static final int[] styleableAttrs04 = new int[] { 2130904194 };

    public static final int[] styleableAttrs05 = new int[] { 16842930, 16843256, 2130903441, 2130903442, 2130904194 };

    public static final int[] styleableAttrs06 = new int[] { 16842930, 16843256, 2130903441, 2130903442 };

    public static final int[] styleableAttrs07 = new int[] { 16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903089, 2130903091, 2130903376, 2130903379, 2130903429, 2130903431, 2130903526, 2130903553, 2130903558, 2130903585, 2130903615, 2130903625, 2130903838, 2130903865, 2130903935, 2130903947, 2130903962, 2130904017, 2130904145, 2130904212 };

    public static final int[] styleableAttrs08 = new int[] { 16842994, 16843049, 16843050, 2130903090 };

    /**
     * Same contents as styleableAttrs08 but a separate array object, so == between the two is
     * false while Arrays.equals is true.
     */
    public static final int[] styleableAttrs09 = new int[] { 16842994, 16843049, 16843050, 2130903090 };

    public static final int[] styleableAttrs10 = new int[] { 16843239, 2130903580, 2130903839 };

    public static final int[] styleableAttrs11 = new int[] { 16843039, 16843040, 2130903768, 2130903772 };

    public static final int[] styleableAttrs12 = new int[] { 2130903202, 2130903385, 2130903417, 2130903422, 2130903878, 2130903879, 2130903880, 2130903881, 2130903882, 2130903883, 2130903884, 2130903885, 2130903886, 2130903887, 2130903933, 2130904022, 2130904023 };

    public static final int[] styleableAttrs13 = new int[] { 16842994, 16843062, 2130903084, 2130903777, 2130903932, 2130903954, 2130904191 };

    public static final int[] styleableAttrs14 = new int[] { 16843247, 16843248, 16843249, 16843627, 16843628, 2130903389, 2130904018, 2130904019, 2130904026, 2130904027 };

    /**
     * Duplicates styleableAttrs14 element for element as a distinct array; an edit to one does not
     * reach the other.
     */
    public static final int[] styleableAttrs15 = new int[] { 16843247, 16843248, 16843249, 16843627, 16843628, 2130903389, 2130904018, 2130904019, 2130904026, 2130904027 };
}
