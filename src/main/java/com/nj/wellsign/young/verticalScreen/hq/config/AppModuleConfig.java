/*
 * Holds the string constants that name modules, security handlers, annotation subtypes and tool
 * handlers, and two path checks that decide whether a file counts as a supported document and
 * whether it can get a thumbnail. Both checks lowercase the path and test only its ending, so
 * today they accept exactly the same paths, though each keeps its own copy of the rule.
 */
package com.nj.wellsign.young.verticalScreen.hq.config;

public class AppModuleConfig {
    /**
     * These are compile-time constants, so Java inlines their values wherever other classes use
     * them; changing a value here needs those classes to be recompiled.
     */
    public static final String MODULE_NAME_ANNOTPANEL = "AnnotPanelModule";
    public static final String MODULE_NAME_BOOKMARK = "BookmarkModule";
    public static final String MODULE_NAME_CALLOUT = "FreeTextCalloutModule";
    public static final String MODULE_NAME_CIRCLE = "CircleAnnot";
    public static final String MODULE_NAME_DOCINFO = "DocumentInfo";
    public static final String MODULE_NAME_DSG = "DigitalSignatureModule";
    public static final String MODULE_NAME_EMAILREVIEW = "EmailReview";
    public static final String MODULE_NAME_ERASER = "EraserAnnot";
    public static final String MODULE_NAME_FLATTEN = "FlattenModule";
    public static final String MODULE_NAME_FORMFILLER = "FormFillerModule";
    public static final String MODULE_NAME_FORM_NAVIGATION= "FormNavigation";
    public static final String MODULE_NAME_FREETEXT = "FreeTextTypewriterModule";
    public static final String MODULE_NAME_HIGHLIGHT = "HighlightModule";
    public static final String MODULE_NAME_INK = "InkAnnot";
    /**
     * The insert-text module is the string CaretModule, and its subtype and tool further down are
     * Caret and CaretTool, so they do not follow the INSERTTEXT name.
     */
    public static final String MODULE_NAME_INSERTTEXT = "CaretModule";
    public static final String MODULE_NAME_IOPORT = "IOPortModule";
    public static final String MODULE_NAME_LINE = "LineAnnot";
    public static final String MODULE_NAME_LINK = "LinkModule";
    public static final String MODULE_NAME_OUTLINE = "OutlineModule";
    public static final String MODULE_NAME_PAGENUMBERJUMP= "PageNumberJump";
    public static final String MODULE_NAME_POLYGON = "PolygonModule";
    public static final String MODULE_NAME_PRINT = "Print";
    public static final String MODULE_NAME_REFLOW = "Reflow";
    public static final String MODULE_NAME_REPLY = "ReplyModule";
    public static final String MODULE_NAME_SCREEN_CAPTURE = "ScreenCapture";
    public static final String MODULE_NAME_SCREENLOCK = "ScreenLock";
    public static final String MODULE_NAME_SELECTION = "TextSelectModule";
    public static final String MODULE_NAME_SHAREMODEL = "ShareModel";
    public static final String MODULE_NAME_SHAREREVIEW = "ShareReviewModule";
    public static final String MODULE_NAME_SIGNATURE = "SignatureModule";
    public static final String MODULE_NAME_SPLASH_SCREEN = "SplashScreen";
    public static final String MODULE_NAME_SQUARE = "SquareAnnot";
    public static final String MODULE_NAME_SQUIGGLY = "SquigglyModule";
    public static final String MODULE_NAME_STAMP = "StampAnnot";
    public static final String MODULE_NAME_STRIKEOUT = "StrikeOutModule";
    public static final String MODULE_NAME_TESTTEST = "TestTest";
    public static final String MODULE_NAME_TEXT = "TextModule";
    public static final String MODULE_NAME_UNDERLINE = "UnderlineModule";
    public static final String MODULE_NAME_UNDO = "UndoRedo";
    public static final String MODULE_NAME_VIEWMODEL = "ViewModel";
    public static final String MODULE_NAME_BRIGHTNESS = "Brightness";
    public static final String MODULE_NAME_JRSYS = "JrsysCertModule";

    /**
     * Unlike its neighbours, the search module uses the MODULE_READ_ prefix instead of
     * MODULE_NAME_.
     */
    public static final String MODULE_READ_SEARCH = "SearchModule";



    /************ Security Modules************/
    public static final String MODULE_NAME_DRM = "DrmModule";
    /**
     * Each security module here has a matching SECURITY_NAME_ constant below with a different
     * value, so a module name and a security type name are never the same string.
     */
    public static final String MODULE_NAME_PUBKEY = "PubkeyModule";
    public static final String MODULE_NAME_PWD = "PwdModule";
    public static final String MODULE_NAME_RMS = "RmsModule";

    //security types
    public static final String SECURITY_NAME_DRM = "FoxitDrm";
    /**
     * Security type names, kept apart from the module names above; the digital-signature entry has
     * no MODULE_NAME_ counterpart in this block and is paired with MODULE_NAME_DSG instead.
     */
    public static final String SECURITY_NAME_PUBKEY = "PublicKey";
    public static final String SECURITY_NAME_PWD = "Standard";
    public static final String SECURITY_NAME_RMS = "MicrosoftRms";
    public static final String SECURITY_NAME_DSG = "JrsysDigitalSignature";

    /************Annot Types************/
    // annot sub type
    public static final String ANNOT_TYPE_DEFAULT = "Default";
    /**
     * Annotation subtype names; most match the stem of the matching MODULE_NAME_ value, for
     * example Highlight against HighlightModule.
     */
    public static final String ANNOT_TYPE_ERASER = "Eraser";
    public static final String ANNOT_TYPE_INSERTTEXT = "Caret";
    public static final String ANNOT_TYPE_INK = "Ink";
    public static final String ANNOT_TYPE_SQUIGGLY = "Squiggly";
    public static final String ANNOT_TYPE_STRIKEOUT = "StrikeOut";
    public static final String ANNOT_TYPE_STAMP = "Stamp";
    public static final String ANNOT_TYPE_SQUARE = "Square";
    public static final String ANNOT_TYPE_CIRCLE = "Circle";
    public static final String ANNOT_TYPE_CALLOUT = "FreeTextCallout";
    public static final String ANNOT_TYPE_UNDERLINE = "Underline";
    public static final String ANNOT_TYPE_HIGHLIGHT = "Highlight";
    public static final String ANNOT_TYPE_POLYLINE = "PolyLine";
    public static final String ANNOT_TYPE_LINE = "Line";
    public static final String ANNOT_TYPE_POLYGON = "Polygon";
    /**
     * The form-filler subtype is the string Widget, not a FormFiller stem like its module and tool
     * constants.
     */
    public static final String ANNOT_TYPE_FORMFILLER = "Widget";
    public static final String ANNOT_TYPE_TEXT = "Text";
    public static final String ANNOT_TYPE_FREETEXT = "FreeTextTypewriter";
    public static final String ANNOT_TYPE_SELECTION = "TextSelect";
    public static final String ANNOT_TYPE_LINK = "Link";

    /************Tool Types************/
    public static final String TOOL_NAME_LINE = "LineToolHandler";
    /**
     * Tool handler names mix two suffixes: the first four end in ToolHandler and the rest in Tool,
     * so the pattern can't be used to derive one name from another.
     */
    public static final String TOOL_NAME_ERASER = "EraserToolHandler";
    /**
     * The arrow tool has no MODULE_NAME_ or ANNOT_TYPE_ partner in this class.
     */
    public static final String TOOL_NAME_ARROW = "ArrowToolHandler";
    public static final String TOOL_NAME_INK = "InkToolHandler";
    public static final String TOOL_NAME_SELECTION = "TextSelectTool";
    public static final String TOOL_NAME_INSERTTEXT = "CaretTool";
    public static final String TOOL_NAME_IOPORT = "IOPortTool";
    public static final String TOOL_NAME_UNDERLINE = "UnderlineTool";
    public static final String TOOL_NAME_POLYGON = "PolygonTool";
    public static final String TOOL_NAME_SHAREREVIEW= "ShareReviewTool";
    public static final String TOOL_NAME_FORMFILLER = "FormFillerTool";
    public static final String TOOL_NAME_TEXT = "TextTool";
    public static final String TOOL_NAME_FREETEXT = "FreeTextTypewriterTool";
    public static final String TOOL_NAME_SIGNATURE = "SignatureTool";
    public static final String TOOL_NAME_DSG = "DigitalSignatureTool";
    public static final String TOOL_NAME_EMAILREVIEW= "EmailReviewTool";
    public static final String TOOL_NAME_STRIKEOUT = "StrikeOutTool";
    public static final String TOOL_NAME_SQUIGGLY = "SquigglyTool";
    public static final String TOOL_NAME_STAMP = "StampTool";
    public static final String TOOL_NAME_SQUARE = "SquareTool";
    public static final String TOOL_NAME_CIRCLE = "CircleTool";
    public static final String TOOL_NAME_CALLOUT = "FreeTextCalloutTool";
    public static final String TOOL_NAME_FLATTEN = "FlattenTool";
    public static final String TOOL_NAME_POLYLINE = "PolyLineTool";
    public static final String TOOL_NAME_HIGHLIGHT = "HighlightTool";


    /**
     * Returns true when the lowercased path ends with any listed extension, for example Report.PDF
     * becomes report.pdf and matches, while backup.pdf.bak does not. A null path throws
     * NullPointerException when it is lowercased.
     */
    public static boolean isSupportedDocTypes(String path){
        // The array is rebuilt on every call; new String only creates a separate instance, and
        // endsWith compares content, so the match result is unaffected.
        String[] documentTypes = new String[]{
                new String("pdf")
        };

        // The loop returns on the first matching extension, so adding an entry to the array is
        // enough to accept another type here.
        for (int i = 0; i < documentTypes.length; i++) {
            // No dot is required before the extension, so a name such as mypdf with nothing after
            // it also matches.
            if (path.toLowerCase().endsWith(documentTypes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Repeats the pdf test inline instead of using the array above, so a type added there gains
     * document support but no thumbnail until it is added here as well.
     */
    public static boolean isSupportThumnail(String path) {
        if (path.toLowerCase().endsWith("pdf"))
            return true;
        return false;
    }

    public static void loadModules() {
    }
}
