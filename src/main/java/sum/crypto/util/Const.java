/*
 * Holds the shared constants of the desktop UI: colors, fonts, icons loaded once at class
 * initialization, message and hint texts, command, file and event names, and the numeric codes
 * that tag tree nodes and analysis results. A static block first fills an array of masks, each
 * with a single bit cleared. The mask fields and the enums read that array, so they are correct
 * only because Java runs static initialization from top to bottom. Each nested enum pairs a
 * numeric code with an icon and builds a code-to-constant map once, so callers can turn a stored
 * byte or int back into a constant and its icon. Two static methods turn codes into display texts,
 * and a volatile flag gives a process-wide on/off switch.
 */
package sum.crypto.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.net.URL;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import sum.ee.ui.MainView;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.util.OsUtils;

/**
 * Every member is static, so the class is used through its name. String and primitive constants
 * initialized with literals are compile-time constants and are inlined where they are read, so
 * reading one does not initialize the class. Reading a non-constant member such as an icon, a mask
 * or a font, or calling a method, runs all static blocks and initializers in source order, and
 * that loads every icon below.
 */
public class Const {

    /**
     * RGB components in 0..255, as the Color(int, int, int) constructor requires.
     */
    public static final Color brandColor = new Color(46, 163, 242);
    /**
     * Read once from the JVM system properties at class initialization, so it holds the platform
     * line ending, for example "\n" on Linux and "\r\n" on Windows. A later change to that
     * property does not reach this final field.
     */
    public static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Integer.MAX_VALUE has every bit set except the sign bit, so its bit count is 31. The mask
     * array therefore covers bit positions 0 through 30 and leaves the sign bit alone, which keeps
     * every mask, and every AND of masks, negative.
     */
    private static final int bitsInInt = Integer.bitCount(Integer.MAX_VALUE);
    /**
     * Created full of zeros and filled by the static block that follows. Any field that reads this
     * array must be declared after that block; declared earlier, it would capture 0 instead of a
     * mask.
     */
    private static final int[] bitMasks = new int[bitsInInt];

    static {
        // Each entry is all ones except bit i. For i = 0, ~1 is 0xFFFFFFFE (-2); for i = 2, ~4 is
        // 0xFFFFFFFB (-5). ANDing several entries clears several bits at once, and that is how the
        // enums below combine label categories into one mask.
        for (int i = 0; bitsInInt > i; i++) {
            bitMasks[i] = ~(1 << i);
        }
    }

    /**
     * The icon fields are blank finals assigned once in the next static block. Java rejects the
     * class if any of them could stay unassigned, so adding an icon means adding both the field
     * and its assignment there.
     */
    public final static ImageIcon iconMain128;
    public final static ImageIcon iconMain32;
    public final static Image iconMainImage;
    public final static ImageIcon questionIcon;
    public final static Image questionImage;

    public final static ImageIcon greenCheckIcon;
    public final static ImageIcon redCrossIcon;
    public final static ImageIcon smallGreenBallIcon;
    public final static ImageIcon yellowBallIcon;
    public final static ImageIcon orangeBallIcon;
    public final static ImageIcon redBallIcon;
    public final static ImageIcon purpleBallIcon;
    public final static ImageIcon aquaBallIcon;
    public final static ImageIcon greyBallIcon;
    public final static ImageIcon greenBallIcon;
    public final static ImageIcon healthyIcon;
    public final static ImageIcon alertIcon;
    public final static ImageIcon licenseIcon;
    public final static ImageIcon accountIcon;
    public final static ImageIcon infoIcon;
    public final static ImageIcon messageIcon;
    public final static ImageIcon commErrorIcon;
    public final static Image appIconImage;
    public final static Font defaultFont = new Font("Dialog", Font.PLAIN, 12);

    static {
        // high resolution small icon on Mac
        String smallIconPath;
        if (OsUtils.isMac()) {
            smallIconPath = "resources/icon_32x32@2x.png";
        } else {
            smallIconPath = "resources/icon_32x32.png";
        }
        // Each load passes MainView.class, a relative resource path and a text label to
        // SumUtil.loadIcon. The enums below make the same call, mostly with DynamicTree.class.
        iconMain128 = SumUtil.loadIcon(MainView.class, "resources/icon_128x128.png", "Race Catcher");
        // The image is taken only when the icon is non-null, so a missing resource leaves the
        // Image field null. Calling getImage on null would throw during class initialization, and
        // every later use of Const would then fail with NoClassDefFoundError.
        iconMainImage = null == iconMain128 ? null : iconMain128.getImage();
        // Uses the path chosen by the branch above, so on macOS this same field holds the
        // double-resolution file.
        iconMain32 = SumUtil.loadIcon(MainView.class, smallIconPath, "Race Catcher");
        questionIcon = SumUtil.loadIcon(MainView.class, "resources/question.png", "Question icon");
        questionImage = null == questionIcon ? null : questionIcon.getImage();
        smallGreenBallIcon = SumUtil.loadIcon(MainView.class, "resources/smallgreenBall.png", "small green ball");
        orangeBallIcon = SumUtil.loadIcon(MainView.class, "resources/ballorange16.png", "Orange ball");
        redBallIcon = SumUtil.loadIcon(MainView.class, "resources/red_ball_16.png", "Red ball");
        greyBallIcon = SumUtil.loadIcon(MainView.class, "resources/ballgrey16.png", "Grey ball");
        yellowBallIcon = SumUtil.loadIcon(MainView.class, "resources/ballYellow16.png", "Yellow ball");
        purpleBallIcon = SumUtil.loadIcon(MainView.class, "resources/ballPurple16.png", "Purple ball");
        aquaBallIcon = SumUtil.loadIcon(MainView.class, "resources/aqua16.png", "Aqua ball");
        greenCheckIcon = SumUtil.loadIcon(MainView.class, "resources/green-check.png", "Green check");
        redCrossIcon = SumUtil.loadIcon(MainView.class, "resources/red-cross.png", "Red cross");
        greenBallIcon = SumUtil.loadIcon(MainView.class, "resources/greenBall16.png", "Green ball");
        healthyIcon = SumUtil.loadIcon(MainView.class, "resources/healthy.png", "Healthy");
        alertIcon = SumUtil.loadIcon(MainView.class, "resources/alert.png", "Alert");
        licenseIcon = SumUtil.loadIcon(MainView.class, "resources/license.png", "License");
        accountIcon = SumUtil.loadIcon(MainView.class, "resources/account.png", "Account");
        infoIcon = SumUtil.loadIcon(MainView.class, "resources/info.png", "Info");
        messageIcon = SumUtil.loadIcon(MainView.class, "resources/message.png", "Message");
        commErrorIcon = SumUtil.loadIcon(MainView.class, "resources/commError.png", "Communication error");
        // Refers to the same Image object as iconMainImage, or to null with it; it does not load
        // anything again.
        appIconImage = iconMainImage;
    }

    /**
     * Volatile, so a value written by setEnabled on one thread is visible to getEnabled on any
     * other thread without locking. It starts false, the default for a boolean field.
     */
    private static volatile boolean enabled;
    public final static String reportKnowledgeHint = "To report Knowledge, deactivate Receiving Knowledge";
    public final static String receiveKnowledgeHint = "To receive Knowledge, deactivate Reporting Knowledge";

    /**
     * The product is computed in int arithmetic and gives 86,400,000, which stays below
     * Integer.MAX_VALUE (2,147,483,647) before it is widened to long. Multiplying by a further 30
     * in int would overflow before the widening. The field is not final, so any code can reassign
     * it.
     */
    public static long millisPerDay = 1000 * 60 * 60 * 24; //Milliseconds in one day
    //bytes
    public final static byte kindOne = 1;
    public final static byte kindZero = 0;
    public final static byte kindTwo = 2;
    ///// colors
    public final static Color brownColor = Color.getHSBColor(30f / 360f, 1.00f, 0.35f);
    /**
     * Class.getResource resolves a path without a leading slash relative to MainView's package,
     * and it returns null when no resource is found, so users of this URL must allow for null.
     */
    public final static URL blueIconUrl = MainView.class.getResource("resources/blue2ea3F2.png");

    /**
     * The text ends in a colon, so it works as a lead-in to whatever is shown after it.
     */
    public final static String componentStartError =
            "One of the components did not start automatically.  \n" +
                    "You can start it from command console by typing:";
    public final static String freeLicenseNotice =
            "Analysis is not performed on the Proprietary code running with the \"Free for Open Source\" license";

    /**
     * The embedded "\n" splits the message into two lines wherever the display honors newlines.
     */
    public final static String licenseServerDownMessage =
            "License Server is not available. \nPlease check your internet connection.";
    public static final String licenseServerRetryMessage =
            "License Server is not available. \nRetry in few minutes";
    /**
     * Starts with a space and embeds " \n " breaks, so it reads correctly when appended to other
     * text.
     */
    public static final String haveSourceHint = " Class has indication as 'Have Source'. \n " +
            "Bring Source by Right Click on the Class or Project Node in class Tree View \n or change your selection";

    /**
     * None of these eight prefixes is the beginning of another; "cstd:" does not begin with
     * "std:", for example. A test of which one a string starts with therefore matches at most one
     * prefix.
     */
    public final static String stdPrefix = "std:";
    public final static String agePrefix = "age:";
    public final static String cstdPrefix = "cstd:";
    public final static String cagePrefix = "cage:";
    public final static String openPrefix = "open:";
    public final static String mstaPrefix = "msta:";
    public final static String statusPrefix = "status:";
    public final static String hostMatchPrefix = "host_match:";

    public final static String enableMachinesKey = "sum_enable_machines";
    public final static String agentPathDialogKey = "_popup_dlg_agent_path_and_sumdir";

    ///bytes zone
    public final static byte codeUndefinedModel = -128;
    /**
     * The result codes -127 to -124 are the four values describeStatus turns into text and the
     * four codes of the Status constants with ball icons. Only -128, the byte minimum
     * (codeUndefinedModel), falls outside that set and gets the empty description.
     */
    public final static byte codeNoIssues = -127;
    public final static byte codeRace = -126;
    public final static byte codeLock = -125;
    public final static byte codeRaceLock = -124;
    //// hints
    public static final String contentionExplainHint = "This contention can be explained by licensed user interface on machine that discovered the contention";
    public static final String contentionOtherAccountHint = "The contention was discovered on different  account";
    ///bit masks for labels
    public static final int maskPublic = bitMasks[0];
    public static final int maskProtected = bitMasks[1];
    public static final int maskPrivate = bitMasks[2];
    public static final int maskPackagePrivate = bitMasks[3];
    public static final int maskField = bitMasks[4];
    public static final int maskMethod = bitMasks[5];
    public static final int maskClass = bitMasks[6];
    public static final int maskStatic = bitMasks[7];
    public static final int maskBit8 = bitMasks[8];
    /**
     * maskAccess, maskRead, maskWrite and maskContention clear bits 9 to 12 and, together with
     * maskStatic, make up the ContentionType masks. The access-level, member-kind, static and enum
     * masks make up the EntryType masks.
     */
    public static final int maskAccess = bitMasks[9];
    public static final int maskRead = bitMasks[10];
    public static final int maskWrite = bitMasks[11];
    public static final int maskContention = bitMasks[12];
    public static final int maskEnum = bitMasks[13];

    public static final String grepcodeName = "grepcode";
    public static final String downloadSourceLabel = "Download Source from " + grepcodeName + ".com";
    public static final String attachSourceLabel = "Attach available Source";
    public static final String attachFolderLabel = "Attach Sources from Folder";
    public static final String autoAttachLabel = "Auto-attach Source from " + grepcodeName + ".com";
    public static final String autoAttachLongLabel = "Auto-attach Sources from " + grepcodeName + ".com";
    public static final String versionResolvedHint = "When version resolved automatically";
    public static final String versionNotResolvedHint = "When version not resolved automatically, Download, then Attach";
    public static final String reattachAllLabel = "Re-Attach all Sources";

    //constants
    public static final String secureConnectIntro = "******************************************************************************************\n" +
            "If this is the first time your machine is attempting to securely connect to this remote host.\n" +
            "You should find the following request on the console screen that started the Race Catcher(TM) UI\n" +
            "The text of the request is seen here within the brackets  <<<     >>>.  Reply \"yes\" on the console screen to proceed.\n";
    /**
     * The lines marked <<< and >>> are the brackets that secureConnectIntro tells the user to look
     * for on the console.
     */
    public static final String hostAuthenticityPrompt = "<<<\n   The authenticity of host 'xxx.xxx.xxx.xxx' can't be established.\n" +
            "   RSA key fingerprint is xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx:xx\n" +
            "   Are you sure you want to continue connecting (yes/no)?\n>>>\n";
    public static final String consoleNoticeFooter = "P.s. This console screen request will be visible only when the Race Catcher(TM) UI is started from command prompt" +
            " by typing 'sumui'.\nIf it was started otherwise, please restart from console and resume your work. \n" +
            "******************************************************************************************\n";
    public static final String productName = "Race Catcher";
    public static final String trademarkSymbol = "\u2122";
    public static final String productTitle = productName + " - Dynamic Threads Analyzer for Java - ";
    /**
     * Holds the same String object as productTitle, not a separate copy.
     */
    public static final String productTitleCopy = productTitle;
    public static final String vendorName = "Example Vendor Ltd.";
    public static final String contactEmail = "contact@vendor.example";
    public static final String supportEmail = "support@vendor.example";
    public static final String componentsOffMessage = " Components communication: OFF. Start \"nmgr\".";

    public static final String communicationErrorTitle = "Communication Error";
    public static final String resetRequiredLabel = "reset required";
    public static final String resetAcknowledgedLabel = "reset acknowledged";
    public static final String logToAwsName = "log2aws";
    /**
     * spaceText and spaceTextAlt are equal string literals. Java interns literals, so both fields
     * refer to the same instance and == between them is true.
     */
    public static final String spaceText = " ";
    public static final String vendorDomain = "vendor-net.example";

    public static final String consoleInstallerUrl = "http://www.vendor.example/downloads/linux_console_installer";
    public static final String monitoredProjectsUrl = "https://vendor.example/monitored_projects/";
    public static final String overheadUrl = "https://www.vendor.example/race-catcher-overhead";
    public static final String enableUrl = "https://vendor.example/race-catcher-enable";
    public static final String helpUrl = "https://vendor.example/race-catcher-help-contents";
    public static final String aggregatorPublisherName = "Aggregator-Publisher";
    public static final String licenseAgreementUrl = "https://vendor.example/license_agreement.html";
    public static final String patentsNotice = "US and International patents issued and pending";
    public static final String grepcodeUrl = "http://" + grepcodeName + ".com";

    public static final String spaceTextAlt = " ";
    public static final String filterLabel = "filter";
    public static final String sumServiceUrlPrefix = "ssl://sumservice.";
    /**
     * The service address is built by concatenation from a scheme prefix, the domain constant and
     * a port. The cipher suite query below is a separate string, kept out of this address.
     */
    public static final String sumServiceUrl = sumServiceUrlPrefix + vendorDomain + ":61617";
    public static final String cipherSuitesQueryPrefix = "?socket.enabledCipherSuites=";
    /**
     * Comma-separated standard TLS cipher suite names, listed without spaces so the whole list
     * stays a single query value when it is put after the prefix above.
     */
    public static final String cipherSuites = "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_RSA_WITH_AES_128_CBC_SHA256";
    /**
     * Joins the query prefix with the list, so appending this string to an address adds one
     * parameter whose value names all three suites.
     */
    public static final String cipherSuitesUrlQuery = cipherSuitesQueryPrefix + cipherSuites;
    public static final String nativeLibraryName = "SumJNI";
    /**
     * "<init>" and "<clinit>" are the names the JVM gives to constructors and to static
     * initializer methods in class files and stack traces, so they match method names at the
     * bytecode level, not Java source names.
     */
    public static final String constructorName = "<init>";
    public static final String staticInitName = "<clinit>";

    /**
     * modeOne equals modeOneInt and modeTwo equals modeTwoInt, so comparing modes with == treats
     * each pair as the same value.
     */
    public static final int modeZero = 0;
    public static final int modeOneInt = 1;
    public static final int modeTwoInt = 2;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final int modeThree = 3;
    public static final String constantRowPrefix = "_cst_0_row_";
    public static final String parameterInfoHint = "Click for parameter information";
    public static final String accessLabelPrefix = " access=";
    public static final String unknownMark = "?";
    public static final String resolvedSuffix = "-resolved-";
    public static final String openStatus = "OPEN";
    public static final String mstaStatus = "MSTA";

    public final static byte codeMinusEleven = -11;
    public final static int codeOne = 1;
    public final static int codeTwo = 2;
    public final static int codeThree = 3;
    public final static int codeFour = 4;
    public final static int codeFive = 5;
    public final static int codeSix = 6;
    /**
     * Byte twins of the int codes above. Status takes these byte forms because its constructor
     * parameter is a byte, and an int field is not narrowed implicitly in a constructor call.
     */
    public final static byte codeFiveAlt = 5;
    public final static byte codeFourAlt = 4;
    public final static byte codeZeroAlt = 0;
    public final static byte codeOneAlt = 1;
    public final static byte codeTwoAlt = 2;
    public final static byte codeThreeAlt = 3;

    public final static byte codeMinusOneAlt = -1;
    public final static byte codeMinusTwoAlt = -2;

    public final static String viewKeysHint = "'V'(or space)-View project classes;'B'-Build project models;<Esc>-stop Build;'Z'-view Packages;'C'-view Classes";
    public final static String viewKeysExpandedHint = "'V'(or space)-View project classes;'B'-Build project models;<Esc>-stop Build;'Z'-view Packages;'C'-view Classes;'X'-eXpand classes;Right Click on class node to see options";
    public final static String selectContentionHint = "Select a Contention from the list to see the result of the analysis";
    public final static String accessLegendHint = "[Accesses for Read][Accesses for Write] / [Accesses for Read][Accesses for Write]; left and / right threads";
    public final static String deadlockExplainHint = "Use Explain button for explanation of the Deadlock Analysis";
    public final static String topGridHint = "See the top grid for the analysis of the selection";
    public static final String iconLegendHint = "[Icon description - mouse over] " +
            "[See in source: Left Mouse Click | <Alt> + Mouse Over | <Alt> + Arrow keys] " +
            "[Icons Legends: Right Mouse Click]";
    /**
     * Not final: the following static block assigns it exactly once per class load, choosing the
     * text by operating system.
     */
    public static String iconLegendHintFull;

    static {
        // The two texts differ only in the last bracket: <Cmd> on macOS and <Ctl> elsewhere.
        if (OsUtils.isMac()) {
            iconLegendHintFull = "[Icon description - mouse over] [See in source: Left Mouse Click | <Alt> + Mouse Over | <Alt> + Arrow keys] [Icons Legends: Right Mouse Click] [See next contention: <Cmd> + Right/Left Arrow keys]";
        } else {
            iconLegendHintFull = "[Icon description - mouse over] [See in source: Left Mouse Click | <Alt> + Mouse Over | <Alt> + Arrow keys] [Icons Legends: Right Mouse Click] [See next contention: <Ctl> + Right/Left Arrow keys]";
        }
    }

    public final static String selectStatementHint = "Select statement(s) to see corresponding model element(s)";
    public final static String selectVariableHint = "Select Variable from the list below";
    public final static String selectLockHint = "Select Lock from the list below";
    public final static String noProblemsMessage = "This project has not experienced any issues";
    public final static String decompiledLinesNotice = "Line numbers will not correspond, the code was decompiled";
    public final static String deleteCommand = "delete_co";
    public final static String queryProjectPresCommand = "query_project_pres";
    public final static String checkCredentialsCommand = "check_creds";
    public static final String runningDemoPage = "running_demo.html";
    public static final String explainUiPage = "explain_ui.html";
    public static final String controllingOverheadPage = "controlling_overhead.html";
    public static final String howToSumEnablePage = "how_to_sum_enable.html";
    public static final String servCompPage = "serv_comp.html";
    public final static String rolDescription = "ROL consists of compressed information of analysis of Race or Lock";

    public final static String passwordPrompt = "Provide password";
    /**
     * 0 is the "Original state" case of describeState and equals the code of Status.DEFAULT.
     */
    public final static byte codeDefault = 0;

    public final static byte codeDecompileFailure = -1;
    public final static byte codeDecompileSuccess = 1;
    public final static byte codeDecompileFailureAlt = -1;
    public final static byte codeSourceCopySuccess = 2;
    public final static byte codeSourceCopyFailure = -2;
    public final static byte codeModelBuilt = 3;
    public final static byte codeModelBuildFailure = -3;
    public final static byte codeSourceCopyRemoved = -4;

    public final static byte codeInnerEnclosing = 5;
    public final static byte codeInterface = 6;

    public final static byte codeDecModelExists = 7;
    public final static byte codeSrcModelExists = 8;
    public final static byte codeTerminalRewind = -33;

    /**
     * -99, -100 and -101 lie outside both the build-state range (-4 to 8, plus -33) and the result
     * codes -127 to -124, so a code identifies its group.
     */
    public final static byte codeModelUndefinedByte = -100;
    public final static byte codeClassNotFound = -99;
    public final static byte codeDeactivateModel = -101;
    ///////
    //icon logic
    public final static byte codeClassPublic = 100;
    public final static byte codeClassPrivate = 101;
    public final static byte codeClassProtected = 102;
    public final static byte codeClassPackagePrivate = 103;

    public final static byte codeFieldPublic = 104;
    public final static byte codeFieldPrivate = 105;
    public final static byte codeFieldProtected = 106;
    public final static byte codeFieldPackagePrivate = 107;

    public final static byte codeFieldPublicStatic = 108;
    public final static byte codeFieldPrivateStatic = 109;
    public final static byte codeFieldProtectedStatic = 110;
    public final static byte codeFieldPackagePrivateStatic = 111;

    public final static byte codeMethodPublic = 112;
    public final static byte codeMethodPublicStatic = 113;
    public final static byte codeMethodPrivate = 114;
    public final static byte codeMethodPrivateStatic = 115;
    public final static byte codeMethodProtected = 116;
    public final static byte codeMethodProtectedStatic = 117;
    public final static byte codeMethodPackagePrivate = 118;
    public final static byte codeMethodPackagePrivateStatic = 119;

    public final static byte codeParameterFinal = 120;
    public final static byte codeParameter = 121;
    public final static byte codeParametersRoot = 122;
    public final static byte codeAllocationsRoot = 123;
    public final static byte codeAccessingRoot = 124;
    public final static byte codeAllocation = 125;

    /**
     * Declared int because 128 to 134 are beyond a byte's range of -128..127. 126 and 127 would
     * fit, but they stay int with the other ContentionType codes.
     */
    public final static int codeAccessWriteStatic = 126;
    public final static int codeAccessReadStatic = 127;
    public final static int codeAccessReadWriteStatic = 128;
    public final static int codeAccessWrite = 129;
    public final static int codeAccessRead = 130;
    public final static int codeAccessReadWrite = 131;
    public final static int codeAccessReadWriteContention = 132;
    public final static int codeAccessWriteContention = 133;
    public final static int codeAccessReadContention = 134;

    /**
     * Project and package codes count down from 99 to 93, and the enum codes continue from 92 to
     * 90, so none of them collides with the class and member codes from 100 up.
     */
    public final static byte codeProjectRoot = 98;
    public final static byte codePackageRoot = 99;
    public final static byte codePackageOpenSource = 97;
    public final static byte codePackageMyOwn = 96;
    public final static byte codePackageRootGray = 95;
    public final static byte codePackageOpenSourceGray = 94;
    public final static byte codePackageMyOwnGray = 93;

    public final static byte codeEnumPublic = 92;
    public final static byte codeEnumPrivate = 91;
    public final static byte codeEnumPackagePrivate = 90;

    //strings
    //nodes
    public final static String parametersLabel = "parameters";
    public final static String allocationsLabel = "allocations";
    public final static String accessingLabel = "accessing";
    public final static String methodsLabel = "methods";
    public final static String caseKeyword = "case";
    public final static String doKeyword = "do";
    public final static String forKeyword = "for";
    public final static String ifKeyword = "if";
    public final static String switchKeyword = "switch";
    public final static String whileKeyword = "while";
    public final static String throwKeyword = "throw";
    public final static String tryKeyword = "try";
    public final static String innerLabel = "inner";
    public final static String anonymousLabel = "anonymous";
    public final static String localLabel = "local";
    public final static String linesLabel = "lines";
    public final static String nodesLabel = "nodes";

    /**
     * In value order these are thresholdMin 1000, thresholdMid 1500 and thresholdMax 2000, though
     * they are declared mid, max, min.
     */
    public static final int thresholdMid = 1500;
    public static final int thresholdMax = 2000;
    public static final int thresholdMin = 1000;
    public static final String unitKilo = "K";
    public static final String unitMega = "M";
    public static final String flagFinal = "F";
    public static final String flagAbstract = "A";
    public static final String flagGrey = "G";
    public static final String flagNative = "N";
    public static final String flagInterface = "I";
    public static final String flagTransient = "T";
    public static final String flagQuery = "Q";
    public static final String flagStatic = "S";
    public static final String flagVolatile = "V";

    public static final String restoredSuffix = ".restored";
    public static final String countsFileName = "counts.txt";
    public static final String projectVersionFile = ".proj_ver";

    /**
     * These event names are matched by their exact text wherever they are used, so renaming one
     * changes which event it identifies.
     */
    public static final String rwLeftEvent = "RW_LEFT_EVENT";
    public static final String rwRightEvent = "RW_RIGHT_EVENT";
    public static final String raceFoundEvent = "RACE_FOUND_CHANGEEVENT";
    public static final String rolRemovedEvent = "ROL_REMOVED_CHANGEEVENT";
    public static final String deadlockFoundEvent = "DEADLOCK_FOUND_CHANGEEVENT";
    public static final String ignoreRaceEvent = "IGNORE_RACE_CHANGEEVENT";
    public static final String profileChangedEvent = "PROFILE_CHANGED_CHANGEEVENT";
    public static final String contentionQuestionRemovedEvent = "CONTENTIONQUESTIONREMOVED_CHANGEEVENT";

    /**
     * Fonts are requested by name. "Serif", "Monospaced" and "Dialog" are Java logical font names
     * that always map to some installed font. "Tahoma" is a physical face, and Java substitutes a
     * default font for it where it is not installed.
     */
    public static final Font serifFont = new Font("Serif", Font.PLAIN, 11);
    public static final Font tahomaFont = new Font("Tahoma", Font.PLAIN, 11);
    public static final Font monospacedFont = new Font("Monospaced", Font.PLAIN, 13);
    public static final Font dialogFont = new Font("Dialog", Font.PLAIN, 13);

    public static final String decompileFailedMessage = "Building Model. Failed to decompile. Bring original source: " +
            "right click on the parent of class node in Class Tree.";
    public static final String offSuffix = ": OFF";
    public static final String onSuffix = ": ON";

    /**
     * Maps the four analysis-result codes to texts: -127 to "No problems found", -126 to a race,
     * -125 to a deadlock and -124 to both. The case labels are literal numbers equal to
     * codeNoIssues through codeRaceLock, so changing one of those constants does not change this
     * switch. Any other byte, including codeUndefinedModel (-128), gives the empty string and
     * never null.
     */
    public static String describeStatus(byte status) {
        // The starting null never escapes, because the default branch assigns a value for every
        // byte that no case matches.
        String description = null;
        switch (status) {
            case -127: {
                description = "No problems found";
                break;
            }
            case -126: {
                description = "Race found";
                break;
            }
            case -125: {
                description = "Deadlock found";
                break;
            }
            case -124: {
                description = "Race and Deadlock found";
                break;
            }
            default: {
                description = "";
            }
        }
        return description;
    }

    public static String describeState(boolean isInner, byte state) {
        String description = "";
        switch (state) {
            case codeDecompileFailure: {
                if (isInner) {
                    description = "See the status of the enclosing class";
                } else {
                    description = "Decompile failed";
                }
                break;
            }
            case codeDefault: {
                description = "Original state";
                break;
            }
            case codeDecompileSuccess: {
                description = "Decompile Success";
                break;
            }

            case codeSourceCopySuccess: {
                description = "Original Source copied";
                break;
            }
            case codeSourceCopyFailure: {
                description = "Original Source copy failed";
                break;
            }
            case codeModelBuilt: {
                description = "Model built";
                break;
            }
            case codeModelBuildFailure: {
                description = "Model is not built; right click to bring original source";
                break;
            }
            case codeSourceCopyRemoved: {
                description = "Original Source copy removed; Model if present, does not match to source view. Rebuild model";
                break;
            }
            case codeInnerEnclosing: {
                description = "See the status within the Enclosing Class";
                break;
            }
            case codeInterface: {
                description = "Interface";
                break;
            }
            case codeDecModelExists: {
                description = "Model built";
                break;
            }
            case codeSrcModelExists: {
                description = "Model built";
                break;
            }

        }
        return description;
    }

    /**
     * Reads only the volatile flag, so every caller sees the latest value written by setEnabled on
     * any thread.
     */
    public static boolean getEnabled() {
        return enabled;
    }

    /**
     * A plain volatile write: the last writer wins. Nothing compares the old value, so two threads
     * setting it at the same time cannot tell whose value remained.
     */
    public static void setEnabled(boolean enabled1) {
        enabled = enabled1;
    }

    /**
     * All four enums in this class implement this, so a caller can take a constant from any of
     * them and ask for its icon without knowing which enum it belongs to. The result can be null,
     * as the Status constants built without an icon show.
     */
    public interface IconProvider {

        ImageIcon getIcon();
    }

    /**
     * Tree-node kinds for field accesses. Each constant holds an int code from 126 to 134, a mask
     * made by ANDing single-bit-cleared masks, and an icon loaded when the enum initializes. For
     * example, ACCESS_WRITE ANDs maskAccess (bit 9 cleared) with maskWrite (bit 11 cleared), which
     * gives all ones except bits 9 and 11: 0xFFFFF5FF, or -2561.
     */
    public enum ContentionType implements IconProvider {

        ACCESS_WRITE_STATIC(codeAccessWriteStatic, Const.maskAccess & Const.maskWrite & Const.maskStatic,
                DynamicTree.class, "resources/accessWriteStatic.png", "write static"),
        ACCESS_READ_STATIC(codeAccessReadStatic, Const.maskAccess & Const.maskRead & Const.maskStatic,
                DynamicTree.class, "resources/accessReadStatic.png", "read static"),
        ACCESS_READ_WRITE_STATIC(codeAccessReadWriteStatic, Const.maskAccess & Const.maskRead & Const.maskWrite & Const.maskStatic,
                DynamicTree.class, "resources/accessReadWriteStatic.png", "read write static"),
        ACCESS_WRITE(codeAccessWrite, Const.maskAccess & Const.maskWrite,
                DynamicTree.class, "resources/accessWrite.png", "write access"),
        ACCESS_READ(codeAccessRead, Const.maskAccess & Const.maskRead,
                DynamicTree.class, "resources/accessRead.png", "read access"),
        ACCESS_READ_WRITE(codeAccessReadWrite, Const.maskAccess & Const.maskRead & Const.maskWrite,
                DynamicTree.class, "resources/accessReadWrite.png", "read access"),
        /**
         * The three contention variants also AND in maskContention, so they differ from the plain
         * read, write and read-write masks by one more cleared bit, bit 12.
         */
        ACCESS_READ_WRITE_CONTENTION(codeAccessReadWriteContention,
                Const.maskAccess & Const.maskRead & Const.maskWrite & Const.maskContention,
                DynamicTree.class, "resources/accessReadWriteContention.png", "read access bug"),
        ACCESS_WRITE_CONTENTION(codeAccessWriteContention, Const.maskAccess & Const.maskWrite & Const.maskContention,
                DynamicTree.class, "resources/accessWriteContention.png", "write access bug"),
        ACCESS_READ_CONTENTION(codeAccessReadContention, Const.maskAccess & Const.maskRead & Const.maskContention,
                DynamicTree.class, "resources/accessReadContention.png", "read access bug");
        /**
         * Java forbids enum constructors from reading these non-constant static fields. The static
         * block that fills them runs only after every constant has been constructed, so the maps
         * are complete once the enum is initialized.
         */
        private static final Map<Integer, ContentionType> byCode;
        /**
         * Goes the other way from the fields: from mask to code. getPairedCode reads it.
         */
        private static final Map<Integer, Integer> pairedCodes;

        static {
            byCode = new HashMap<Integer, ContentionType>();
            pairedCodes = new HashMap<Integer, Integer>();
            // EnumSet.allOf iterates in declaration order. A later constant with the same key
            // would replace an earlier one, but the nine codes are all distinct and so are the
            // nine masks.
            for (ContentionType ct : EnumSet.allOf(ContentionType.class)) {
                byCode.put(ct.getCode(), ct);
                pairedCodes.put(ct.getMask(), ct.getCode());
            }
        }

        private final int mask;
        private final int code;
        private final ImageIcon icon;

        /**
         * The icon is loaded in the constructor, once per constant, when the enum class
         * initializes. If SumUtil.loadIcon threw here, the enum class would fail to initialize.
         */
        private ContentionType(final int code, int mask, final Class<?> iconClass, final String iconPath, final String label) {
            this.code = code;
            this.mask = mask;
            this.icon = SumUtil.loadIcon(iconClass, iconPath, label);
        }

        /**
         * Gives a mask of -1, with all bits set, meaning that no category bit is cleared.
         */
        private ContentionType(final int code, final Class<?> iconClass, final String iconPath, final String label) {
            this(code, -1, iconClass, iconPath, label);
        }

        public int getCode() {
            return code;
        }

        public int getMask() {
            return mask;
        }

        @Override
        public ImageIcon getIcon() {
            return icon;
        }

        /**
         * Looks the argument up among the masks, not among the codes, and returns the code of the
         * constant with that mask, or -1 when none matches. Passing ACCESS_READ's mask (bits 9 and
         * 10 cleared, 0xFFFFF9FF) returns 130. Passing 130 itself returns -1, because every mask
         * is negative and no mask equals a positive number.
         */
        public static int getPairedCode(int code) {
            Integer paired = pairedCodes.get(code);
            if (null == paired) {
                paired = -1;
            }
            return paired;
        }

        /**
         * Returns null, without throwing, for any code that has no constant.
         */
        public static ContentionType fromCode(int code) {
            return byCode.get(code);
        }

        /**
         * A byte widens with its sign, so only 126 and 127 of this enum's codes can be matched
         * this way. Every negative byte, and any byte below 126, returns null.
         */
        public static ContentionType fromCode(byte code) {
            return fromCode((int) code);
        }
    }

    /**
     * Tree-node kinds for method parameters, allocations and their grouping roots, keyed by the
     * byte codes 120 to 125. These constants carry no mask.
     */
    public enum ParameterAllocation implements IconProvider {

        PARAMETER_FINAL(codeParameterFinal, DynamicTree.class, "resources/parameterFinal.png", "parameter final"),
        PARAMETER(codeParameter, DynamicTree.class, "resources/parameter.png", "parameter"),
        PARAMETERS_ROOT(codeParametersRoot, DynamicTree.class, "resources/parametersRoot.png", "method parameters"),
        ALLOCATIONS_ROOT(codeAllocationsRoot, DynamicTree.class, "resources/allocationsRoot.png", "allocations in method"),
        ALLOCATION(codeAllocation, DynamicTree.class, "resources/allocation.png", "allocation"),
        ACCESSING_ROOT(codeAccessingRoot, DynamicTree.class, "resources/accessingRoot.png", "method accessing root");
        /**
         * Keys are boxed as Byte. A lookup has to pass a byte, directly or through the int
         * overload, because an Integer key never equals a Byte key.
         */
        private static final Map<Byte, ParameterAllocation> byCode;

        static {
            byCode = new HashMap<Byte, ParameterAllocation>();
            for (ParameterAllocation pa : EnumSet.allOf(ParameterAllocation.class)) {
                byCode.put(pa.getCode(), pa);
            }
        }

        private final byte code;
        private final ImageIcon icon;

        private ParameterAllocation(final byte code, final Class<?> iconClass, final String iconPath, final String label) {
            this.code = code;
            this.icon = SumUtil.loadIcon(iconClass, iconPath, label);
        }

        public byte getCode() {
            return code;
        }

        @Override
        public ImageIcon getIcon() {
            return icon;
        }

        /**
         * The narrowing keeps the low 8 bits, so 121 stays 121 and gives PARAMETER. 377 also
         * becomes 121 (377 - 256), so an int outside the byte range can match a constant instead
         * of returning null.
         */
        public static ParameterAllocation fromCode(int code) {
            return fromCode((byte) code);
        }

        public static ParameterAllocation fromCode(byte code) {
            return byCode.get(code);
        }
    }

    /**
     * Tree-node kinds for classes, fields, methods and enums by access level and static-ness,
     * keyed by byte codes 90 to 119, each with a mask. FIELD_PRIVATE_STATIC ANDs maskField (bit
     * 4), maskPrivate (bit 2) and maskStatic (bit 7), which leaves all ones except bits 2, 4 and
     * 7: 0xFFFFFF6B.
     */
    public enum EntryType implements IconProvider {

        CLASS_PUBLIC(codeClassPublic, Const.maskClass & Const.maskPublic, DynamicTree.class, "resources/classPublic.png", "public class"),
        CLASS_PRIVATE(codeClassPrivate, Const.maskClass & Const.maskPrivate, DynamicTree.class, "resources/classPrivate.png", "private class"),
        CLASS_PROTECTED(codeClassProtected, Const.maskClass & Const.maskProtected, DynamicTree.class, "resources/classProtected.png", "protected class"),
        CLASS_PACKAGE_PRIVATE(codeClassPackagePrivate, Const.maskClass & Const.maskPackagePrivate,
                DynamicTree.class, "resources/classPackagePrivate.png", "package-private class"),
        FIELD_PUBLIC(codeFieldPublic, Const.maskField & Const.maskPublic, DynamicTree.class, "resources/fieldPublic.png", "public field"),
        FIELD_PRIVATE(codeFieldPrivate, Const.maskField & Const.maskPrivate, DynamicTree.class, "resources/fieldPrivate.png", "private field"),
        FIELD_PROTECTED(codeFieldProtected, Const.maskField & Const.maskProtected, DynamicTree.class, "resources/fieldProtected.png", "protected field"),
        FIELD_PACKAGE_PRIVATE(codeFieldPackagePrivate, Const.maskField & Const.maskPackagePrivate,
                DynamicTree.class, "resources/fieldPackagePrivate.png", "package-private field"),
        FIELD_PUBLIC_STATIC(codeFieldPublicStatic, Const.maskField & Const.maskPublic & Const.maskStatic,
                DynamicTree.class, "resources/fieldPublicStatic.png", "public static field"),
        FIELD_PRIVATE_STATIC(codeFieldPrivateStatic, Const.maskField & Const.maskPrivate & Const.maskStatic,
                DynamicTree.class, "resources/fieldPrivateStatic.png", "private static field"),
        FIELD_PROTECTED_STATIC(codeFieldProtectedStatic, Const.maskField & Const.maskProtected & Const.maskStatic,
                DynamicTree.class, "resources/fieldProtectedStatic.png", "protected static field"),
        FIELD_PACKAGE_PRIVATE_STATIC(codeFieldPackagePrivateStatic, Const.maskField & Const.maskPackagePrivate & Const.maskStatic,
                DynamicTree.class, "resources/fieldPackagePrivateStatic.png", "protected static field"),
        METHOD_PUBLIC(codeMethodPublic, Const.maskMethod & Const.maskPublic, DynamicTree.class, "resources/methodPublic.png", "public method"),
        METHOD_PUBLIC_STATIC(codeMethodPublicStatic, Const.maskMethod & Const.maskPublic & Const.maskStatic,
                DynamicTree.class, "resources/methodPublicStatic.png", "public static method"),
        METHOD_PRIVATE(codeMethodPrivate, Const.maskMethod & Const.maskPrivate, DynamicTree.class, "resources/methodPrivate.png", "private method"),
        METHOD_PRIVATE_STATIC(codeMethodPrivateStatic, Const.maskMethod & Const.maskPrivate & Const.maskStatic,
                DynamicTree.class, "resources/methodPrivateStatic.png", "private static method"),
        METHOD_PROTECTED(codeMethodProtected, Const.maskMethod & Const.maskProtected, DynamicTree.class, "resources/methodProtected.png", "protected method"),
        METHOD_PROTECTED_STATIC(codeMethodProtectedStatic, Const.maskMethod & Const.maskProtected & Const.maskStatic,
                DynamicTree.class, "resources/methodProtectedStatic.png", "protected static method"),
        METHOD_PACKAGE_PRIVATE(codeMethodPackagePrivate, Const.maskMethod & Const.maskPackagePrivate,
                DynamicTree.class, "resources/methodPackagePrivate.png", "package-private method"),
        METHOD_PACKAGE_PRIVATE_STATIC(codeMethodPackagePrivateStatic, Const.maskMethod & Const.maskPackagePrivate & Const.maskStatic,
                DynamicTree.class, "resources/methodPackagePrivateStatic.png", "package_private static method"),
        ENUM_PUBLIC(codeEnumPublic, Const.maskEnum & Const.maskPublic, DynamicTree.class, "resources/enumPublic.png", "public enum"),
        ENUM_PRIVATE(codeEnumPrivate, Const.maskEnum & Const.maskPrivate, DynamicTree.class, "resources/enumPrivate.png", "private enum"),
        ENUM_PACKAGE_PRIVATE(codeEnumPackagePrivate, Const.maskEnum & Const.maskPackagePrivate,
                DynamicTree.class, "resources/enumPackagePrivate.png", "package-private enum");
        private static final Map<Byte, EntryType> byCode;
        /**
         * Maps each constant's mask back to its code. All 23 masks are distinct, so every constant
         * keeps its own entry.
         */
        private static final Map<Integer, Byte> maskCodes;

        static {
            byCode = new HashMap<Byte, EntryType>();
            maskCodes = new HashMap<Integer, Byte>();

            for (EntryType et : EnumSet.allOf(EntryType.class)) {
                byCode.put(et.getCode(), et);
                maskCodes.put(et.getMask(), et.getCode());
            }
        }

        private final byte code;
        private final int mask;
        private final ImageIcon icon;

        private EntryType(final byte code, final int mask, final Class<?> iconClass, final String iconPath, final String label) {
            this.code = code;
            this.mask = mask;
            this.icon = SumUtil.loadIcon(iconClass, iconPath, label);
        }

        public byte getCode() {
            return code;
        }

        public int getMask() {
            return mask;
        }

        @Override
        public ImageIcon getIcon() {
            return icon;
        }

        /**
         * Returns the code whose mask equals the argument exactly. A mask with one cleared bit too
         * many or too few finds nothing and gives 0. No EntryType constant has code 0, so fromCode
         * on that result returns null.
         */
        public static byte getCodeForMask(int mask) {
            Byte code = maskCodes.get(mask);
            if (null == code) {
                code = 0;
            }
            return code;
        }

        /**
         * Uses the same low-8-bit narrowing as the other int overloads: 112 maps to METHOD_PUBLIC,
         * and so does 368 (368 - 256).
         */
        public static EntryType fromCode(int code) {
            return fromCode((byte) code);
        }

        public static EntryType fromCode(byte code) {
            return byCode.get(code);
        }
    }

    /**
     * States and kinds for class and package nodes: build states, project and package roots in
     * normal and gray forms, and analysis results. MODEL_UNDEFINED, UNDEFINED and
     * CLASS_NODE_NOT_FOUND use the code-only constructor and so have no icon.
     */
    public enum Status implements IconProvider {
        MODEL_UNDEFINED(codeModelUndefinedByte),
        UNDEFINED(codeMinusOneAlt),
        CLASS_NODE_NOT_FOUND(codeClassNotFound),
        DEFAULT(codeZeroAlt, DynamicTree.class, "resources/originalState.png", "Original State"),
        DECOMPILE_SUCCESS(codeOneAlt, DynamicTree.class, "resources/decompileSuccess.png", "Decompile Success"),
        DECOMPILE_FAILURE(codeMinusOneAlt, DynamicTree.class, "resources/decompileFailure.png", "Decompile Failure"),
        ORIGINAL_SOURCE_COPY_SUCCESS(codeTwoAlt, DynamicTree.class, "resources/copyOrigSourceSuccess.png", "Original Source Copy Success"),
        ORIGINAL_SOURCE_COPY_FAILURE(codeMinusTwoAlt, DynamicTree.class, "resources/failureMisc.png", "Original Source Copy Failure"),
        MODEL_BUILD_SUCCESS(codeThreeAlt, DynamicTree.class, "resources/modelBuiltFromDecompiledSource.png", "Model Built from Decompiled Source"),
        /**
         * Some constants load the same image file: MODEL_BUILD_FAILURE and
         * ORIGINAL_SOURCE_COPY_FAILURE, MODEL_BUILD_SUCCESS and DEC_MODEL_ALREADY_EXIST, and
         * PACKAGE_MYOWN and PACKAGE_MYOWN_GR.
         */
        MODEL_BUILD_FAILURE(codeModelBuildFailure, DynamicTree.class, "resources/failureMisc.png", "Model Build Failure"),
        MODEL_BUILD_TERMINAL_REWIND_ERROR(codeTerminalRewind, DynamicTree.class, "resources/modelBuildErrorTerminalRewind.png",
                "Model Build Error, Terminal Rewind"),
        DEACTIVATE_MODEL_CONSTRUCTION(codeDeactivateModel, DynamicTree.class, "resources/deactivateModel.png", "Deactivate Model"),
        PROJECT_ROOT(codeProjectRoot, DynamicTree.class, "resources/project.png", "Project root"),
        PACKAGE_MYOWN(codePackageMyOwn, DynamicTree.class, "resources/package.my.png", "Package My Own"),
        PACKAGE_OPEN_SOURCE(codePackageOpenSource, DynamicTree.class, "resources/package.os.png", "Package Open Source"),
        PACKAGE_ROOT(codePackageRoot, DynamicTree.class, "resources/package.png", "Package root"),
        INNER_SEE_ENCLOSING_CLASS(codeFiveAlt, DynamicTree.class, "resources/decompileFailureInnerClass.png", "See the status of enclosing class"),
        NO_MODEL_FOR_INTERFACE(codeInterface, DynamicTree.class, "resources/interface.png", "Interface"),
        DEC_MODEL_ALREADY_EXIST(codeDecModelExists, DynamicTree.class, "resources/modelBuiltFromDecompiledSource.png", "previously built model"),
        SRC_MODEL_ALREADY_EXIST(codeSrcModelExists, DynamicTree.class, "resources/modelBuiltFromOriginalSource.png", "previously built model"),
        ORIG_SOURCE_COPY_REMOVED(codeSourceCopyRemoved, DynamicTree.class, "resources/copyOrigSourceFailure.png", "original source copy removed"),
        PACKAGE_MYOWN_GR(codePackageMyOwnGray, DynamicTree.class, "resources/package.my.png", "Package My Own Gray"),
        PACKAGE_OPEN_SOURCE_GR(codePackageOpenSourceGray, DynamicTree.class, "resources/package.os_gray1.png", "Package Open Source Gray"),
        PACKAGE_ROOT_GR(codePackageRootGray, DynamicTree.class, "resources/package_gray.png", "Package root Gray"),
        /**
         * The four result constants pass MainView.class to the loader, where the others pass
         * DynamicTree.class. Their codes, -127 to -124, are the ones describeStatus turns into
         * text.
         */
        NO_ISSUES(codeNoIssues, MainView.class, "resources/smallgreenBall.png", "no issues"),
        GOT_RACE(codeRace, MainView.class, "resources/ballred16.png", "race found"),
        GOT_LOCK(codeLock, MainView.class, "resources/ballYellow16.png", "dead lock found"),
        GOT_RACE_LOCK(codeRaceLock, MainView.class, "resources/ballred_yellow16.png", "Race and Lock found");
        /**
         * Keyed by boxed Byte and filled in declaration order, and that order decides which
         * constant holds the shared code -1.
         */
        private static final Map<Byte, Status> byCode;

        static {
            byCode = new HashMap<Byte, Status>();
            for (Status s : EnumSet.allOf(Status.class)) {
                byCode.put(s.getCode(), s);
            }
        }

        private final byte code;
        private final ImageIcon icon;

        private Status(final byte code, final Class<?> iconClass, final String iconPath, final String label) {
            this.code = code;
            this.icon = SumUtil.loadIcon(iconClass, iconPath, label);
        }

        /**
         * Leaves the icon null, so getIcon on these constants returns null and callers have to
         * check for it.
         */
        private Status(final byte code) {
            this.code = code;
            this.icon = null;
        }

        public byte getCode() {
            return code;
        }

        @Override
        public ImageIcon getIcon() {
            return icon;
        }

        /**
         * Narrows to the low 8 bits, so 254 becomes -2 and returns ORIGINAL_SOURCE_COPY_FAILURE.
         */
        public static Status fromCode(int code) {
            return fromCode((byte) code);
        }

        /**
         * Returns null for a byte that no constant uses, such as 4.
         */
        public static Status fromCode(byte code) {
            return byCode.get(code);
        }
    }
}
