/*
 * Builds one flat array of full MIME type strings when the class loads, by joining each top-level
 * prefix such as "text/" with every subtype name in its matching list, then hands that array out
 * sorted. The static initializer runs once, sizes the array to the sum of the eight subtype list
 * lengths, and fills it block by block in a fixed order: text, multipart, message, application,
 * image, audio, video, model. getAllTypes is the only public method; it sorts the shared array in
 * place before returning it, so callers see entries in natural String order rather than grouped in
 * fill order.
 */
package com.brarario.jdt.j2ee.core;

import java.util.Arrays;

/**
 * Holds only static members and reads no instance state, so callers use it through getAllTypes
 * alone.
 */
public class MimeTypes {

    /**
     * Each prefix already ends in "/", so the initializer can append a subtype name directly
     * without adding a separator; "text/" plus "html" gives "text/html".
     */
    private static String TEXT = "text/";
    private static String MULTIPART = "multipart/";
    private static String MESSAGE = "message/";
    private static String APPLICATION = "application/";
    private static String IMAGE = "image/";
    private static String AUDIO = "audio/";
    private static String VIDEO = "video/";
    /**
     * Last of the eight prefixes; each prefix is paired with exactly one subtype list below and
     * used by exactly one loop in the static initializer.
     */
    private static String MODEL = "model/";

    /**
     * Subtype names for the "text/" prefix, written without the slash; 33 entries, which fill
     * indexes 0 through 32 of allTypes before sorting. A name may also appear in other lists, as
     * "xml" does under application, and still yields distinct full strings because the prefixes
     * differ.
     */
    private static String[] textTypes =
            new String[]{
            		 "plain",
            		 "richtext",
            		 "enriched",
            		 "tab-separated-values",
            		 "html",
            		 "sgml",
            		 "vnd.latex-z",
            		 "vnd.fmi.flexstor",
            		 "uri-list",
            		 "vnd.abc",
            		 "rfc822-headers",
            		 "vnd.in3d.3dml",
            		 "prs.lines.tag",
            		 "vnd.in3d.spot",
            		 "css",
            		 "xml",
            		 "xml-external-parsed-entity",
            		 "rtf",
            		 "directory",
            		 "calendar",
            		 "vnd.wap.wml",
            		 "vnd.wap.wmlscript",
            		 "vnd.motorola.reflex",
            		 "vnd.fly",
            		 "vnd.wap.sl",
            		 "vnd.wap.si",
            		 "t140",
            		 "vnd.ms-mediapackage",
            		 "vnd.IPTC.NewsML",
            		 "vnd.IPTC.NITF",
            		 "vnd.curl",
            		 "vnd.DMClientScript",
            		 "parityfec"            		 
            };

    /**
     * Multipart subtypes; its 13 entries follow the 33 text entries and so occupy indexes 33
     * through 45 before sorting.
     */
    private static String[] multipartTypes = new String[]{"mixed", "alternative", "digest", "parallel", "appledouble", "header-set", "form-data", "related", "report", "voice-message", "signed", "encrypted","byteranges"};

    /**
     * Message subtypes; its 8 entries follow the multipart block, landing at indexes 46 through
     * 53, so the application block starts at index 54.
     */
    private static String[] messageTypes = new String[]{"rfc822", "partial", "external-body", "news","http","delivery-status", "disposition-notification","s-http"};

    /**
     * Application subtypes, by far the longest list; the trailing comma after the last entry is
     * permitted in a Java array initializer and adds no extra or empty element.
     */
    private static String[] applicationTypes =
        new String[] {
        		"octet-stream",
        	   "postscript",
               "oda",
               "atomicmail",
               "andrew-inset",
        	   "slate",
        	   "wita",
        	   "dec-dx",
        	   "dca-rft",
        	   "activemessage",
               "rtf",
        	   "applefile",
               "mac-binhex40",
        	   "news-message-id",
        	   "news-transmission",
        	   "wordperfect5.1",
        	   "pdf",
        	   "zip",
        	   "macwriteii",
        	   "msword",
        	   "remote-printing",
        	   "mathematica",
        	   "cybercash",
        	   "commonground",
        	   "iges",
        	   "riscos",
        	   "eshop",
        	   "x400-bp",
        	   "sgml",
        	   "cals-1840",
        	   "pgp-encrypted",
        	   "pgp-signature",
        	   "pgp-keys",
        	   "vnd.framemaker",
        	   "vnd.mif",
        	   "vnd.ms-excel",
        	   "vnd.ms-powerpoint",
        	   "vnd.ms-project",
        	   "vnd.ms-works",
        	   "vnd.ms-tnef",
        	   "vnd.svd",
        	   "vnd.music-niff",
        	   "vnd.ms-artgalry",
        	   "vnd.truedoc",
        	   "vnd.koan",
        	   "vnd.street-stream",
        	   "vnd.fdf",
        	   "set-payment-initiation",
        	   "set-payment",
        	   "set-registration-initiation",
        	   "set-registration",
        	   "vnd.seemail",
        	   "vnd.businessobjects",
        	   "vnd.meridian-slingshot",
        	   "vnd.xara",
        	   "sgml-open-catalog",
        	   "vnd.rapid",
        	   "vnd.enliven",
        	   "vnd.japannet-registration-wakeup",
        	   "vnd.japannet-verification-wakeup",
        	   "vnd.japannet-payment-wakeup",
        	   "vnd.japannet-directory-service",
        	   "vnd.intertrust.digibox",
        	   "vnd.intertrust.nncp",
        	   "prs.alvestrand.titrax-sheet",
        	   "vnd.noblenet-web",
        	   "vnd.noblenet-sealer",
        	   "vnd.noblenet-directory",
        	   "prs.nprend",
        	   "vnd.webturbo",
        	   "hyperstudio",
        	   "vnd.shana.informed.formtemplate",
        	   "vnd.shana.informed.formdata",
        	   "vnd.shana.informed.package",
        	   "vnd.shana.informed.interchange",
        	   "vnd.$commerce_battelle",
        	   "vnd.osa.netdeploy",
        	   "vnd.ibm.MiniPay",
        	   "vnd.japannet-jpnstore-wakeup",
        	   "vnd.japannet-setstore-wakeup",
        	   "vnd.japannet-verification",
        	   "vnd.japannet-registration",
        	   "vnd.hp-HPGL",
        	   "vnd.hp-PCL",
        	   "vnd.hp-PCLXL",
        	   "vnd.musician",
        	   "vnd.FloGraphIt",
        	   "vnd.intercon.formnet",
        	   "vemmi",
        	   "vnd.ms-asf",
        	   "vnd.ecdis-update",
        	   "vnd.powerbuilder6",
        	   "vnd.powerbuilder6-s",
        	   "vnd.lotus-wordpro",
        	   "vnd.lotus-approach",
        	   "vnd.lotus-1-2-3",
        	   "vnd.lotus-organizer",
        	   "vnd.lotus-screencam",
        	   "vnd.lotus-freelance",
        	   "vnd.fujitsu.oasys",
        	   "vnd.fujitsu.oasys2",
        	   "vnd.swiftview-ics",
        	   "vnd.dna",
        	   "prs.cww",
        	   "vnd.wt.stf",
        	   "vnd.dxr",
        	   "vnd.mitsubishi.misty-guard.trustweb",
        	   "vnd.ibm.modcap",
        	   "vnd.acucobol",
        	   "vnd.fujitsu.oasys3",
        	   "marc",
        	   "vnd.fujitsu.oasysprs",
        	   "vnd.fujitsu.oasysgp",
        	   "vnd.visio",
        	   "vnd.netfpx",
        	   "vnd.audiograph",
        	   "vnd.epson.salt",
        	   "vnd.3M.Post-it-Notes",
        	   "vnd.novadigm.EDX",
        	   "vnd.novadigm.EXT",
        	   "vnd.novadigm.EDM",
        	   "vnd.claymore",
        	   "vnd.comsocaller",
        	   "pkcs7-mime",
        	   "pkcs7-signature",
        	   "pkcs10",
        	   "vnd.yellowriver-custom-menu",
        	   "vnd.ecowin.chart",
        	   "vnd.ecowin.series",
        	   "vnd.ecowin.filerequest",
        	   "vnd.ecowin.fileupdate",
        	   "vnd.ecowin.seriesrequest",
        	   "vnd.ecowin.seriesupdate",
        	   "EDIFACT",
        	   "EDI-X12",
        	   "EDI-Consent",
        	   "vnd.wrq-hp3000-labelled",
        	   "vnd.minisoft-hp3000-save",
        	   "vnd.ffsns",
        	   "vnd.hp-hps",
        	   "vnd.fujixerox.docuworks",
        	   "xml",
        	   "xml-external-parsed-entity",
        	   "xml-dtd",
        	   "vnd.anser-web-funds-transfer-initiation",
        	   "vnd.anser-web-certificate-issue-initiation",
        	   "vnd.is-xpr",
        	   "vnd.intu.qbo",
        	   "vnd.publishare-delta-tree",
        	   "vnd.cybank",
        	   "batch-SMTP",
        	   "vnd.uplanet.alert",
        	   "vnd.uplanet.cacheop",
        	   "vnd.uplanet.list",
        	   "vnd.uplanet.listcmd",
        	   "vnd.uplanet.channel",
        	   "vnd.uplanet.bearer-choice",
        	   "vnd.uplanet.signal",
        	   "vnd.uplanet.alert-wbxml",
        	   "vnd.uplanet.cacheop-wbxml",
        	   "vnd.uplanet.list-wbxml",
        	   "vnd.uplanet.listcmd-wbxml",
        	   "vnd.uplanet.channel-wbxml",
        	   "vnd.uplanet.bearer-choice-wbxml",
        	   "vnd.epson.quickanime",
        	   "vnd.commonspace",
        	   "vnd.fut-misnet",
        	   "vnd.xfdl",
        	   "vnd.intu.qfx",
        	   "vnd.epson.ssf",
        	   "vnd.epson.msf",
        	   "vnd.powerbuilder7",
        	   "vnd.powerbuilder7-s",
        	   "vnd.lotus-notes",
        	   "pkixcmp",
        	   "vnd.wap.wmlc",
        	   "vnd.wap.wmlscriptc",
        	   "vnd.motorola.flexsuite",
        	   "vnd.wap.wbxml",
        	   "vnd.motorola.flexsuite.wem",
        	   "vnd.motorola.flexsuite.kmr",
        	   "vnd.motorola.flexsuite.adsi",
        	   "vnd.motorola.flexsuite.fis",
        	   "vnd.motorola.flexsuite.gotap",
        	   "vnd.motorola.flexsuite.ttc",
        	   "vnd.ufdl",
        	   "vnd.accpac.simply.imp",
        	   "vnd.accpac.simply.aso",
        	   "vnd.vcx",
        	   "ipp",
        	   "ocsp-request",
        	   "ocsp-response",
        	   "vnd.previewsystems.box",
        	   "vnd.mediastation.cdkey",
        	   "vnd.pg.format",
        	   "vnd.pg.osasli",
        	   "vnd.hp-hpid",
        	   "pkix-cert",
        	   "pkix-crl",
        	   "vnd.Mobius.TXF",
        	   "vnd.Mobius.PLC",
        	   "vnd.Mobius.DIS",
        	   "vnd.Mobius.DAF",
        	   "vnd.Mobius.MSL",
        	   "vnd.cups-raster",
        	   "vnd.cups-postscript",
        	   "vnd.cups-raw",
        	   "index",
        	   "index.cmd",
        	   "index.response",
        	   "index.obj",
        	   "index.vnd",
        	   "vnd.triscape.mxs",
        	   "vnd.powerbuilder75",
        	   "vnd.powerbuilder75-s",
        	   "vnd.dpgraph",
        	   "http",
        	   "sdp",
        	   "vnd.eudora.data",
        	   "vnd.fujixerox.docuworks.binder",
        	   "vnd.vectorworks",
        	   "vnd.grafeq",
        	   "vnd.bmi",
        	   "vnd.ericsson.quickcall",
        	   "vnd.hzn-3d-crossword",
        	   "vnd.wap.slc",
        	   "vnd.wap.sic",
        	   "vnd.groove-injector",
        	   "vnd.fujixerox.ddd",
        	   "vnd.groove-account",
        	   "vnd.groove-identity-message",
        	   "vnd.groove-tool-message",
        	   "vnd.groove-tool-template",
        	   "vnd.groove-vcard",
        	   "vnd.ctc-posml",
        	   "vnd.canon-lips",
        	   "vnd.canon-cpdl",
        	   "vnd.trueapp",
        	   "vnd.s3sms",
        	   "iotp",
        	   "vnd.mcd",
        	   "vnd.httphone",
        	   "vnd.informix-visionary",
        	   "vnd.msign",
        	   "vnd.ms-lrm",
        	   "vnd.contact.cmsg",
        	   "vnd.epson.esf",
        	   "whoispp-query",
        	   "whoispp-response",
        	   "vnd.mozilla.xul+xml",
        	   "parityfec",
        	   "vnd.palm",
        	   "vnd.fsc.weblaunch",
        	   "vnd.tve-trigger",
        	   "dvcs",
        	   "sieve",
        	   "vnd.vividence.scriptfile",
        	   "vnd.hhe.lesson-player",
        	   "beep+xml",
        	   "font-tdpfr",
        	   "vnd.mseq",
        	   "vnd.aether.imp",
        	   "vnd.Mobius.MQY",
        	   "vnd.Mobius.MBK",
        	   "vnd.vidsoft.vidconference",
        	   "vnd.ibm.afplinedata",
        	   "vnd.irepository.package+xml",
        	   "vnd.sss-ntf",
        	   "vnd.sss-dtf",
        	   "vnd.sss-cod",
        	   "vnd.pvi.ptid1",
        	   "isup",
        	   "qsig",
        	   "timestamp-query",
        	   "timestamp-reply",
        	   "vnd.pwg-xhtml-print+xml",
        	   
       
          
        };

    /**
     * Image subtypes, appended after the whole application block has been written.
     */
    private static String[] imageTypes =
        new String[] { "jpeg", "gif", "ief", "g3fax", "tiff", "cgm", "naplps", 
        	"vnd.dwg", "vnd.svf",
        	"vnd.dxf", "png",
        	"vnd.fpx", "vnd.net-fpx", 
        	"vnd.xiff", "prs.btif", "vnd.fastbidsheet", 
        	"vnd.wap.wbmp",
        	"prs.pti", 
        	"vnd.cns.inf2", "vnd.mix","vnd.fujixerox.edmics-rlc", 
        	"vnd.fujixerox.edmics-mmr", "vnd.fst"
        };

    /**
     * Audio subtypes; mixed-case names such as "L16" and "MP4A-LATM" are kept as written, and
     * their case affects where they land once getAllTypes sorts the array.
     */
    private static String[] audioTypes =
        new String[] {
        	"basic",
        	"32kadpcm",
        	"vnd.qcelp",
        	"vnd.digital-winds",
        	"vnd.lucent.voice",
        	"vnd.octel.sbc",
        	"vnd.rhetorex.32kadpcm",
        	"vnd.vmx.cvsd",
        	"vnd.nortel.vbk",
        	"vnd.cns.anp1",
        	"vnd.cns.inf1",
        	"L16",
        	"vnd.everad.plj",
        	"telephone-event",
        	"tone",
        	"prs.sid",
        	"vnd.nuera.ecelp4800",
        	"vnd.nuera.ecelp7470",
        	"mpeg",
        	"parityfec",
        	"MP4A-LATM",
        	"vnd.nuera.ecelp9600",
        	"G.722.1",
        	"mpa-robust",
        	"vnd.cisco.nse",
        	"DAT12",
        	"L20",
        	"L24" 
          };

    /**
     * Video subtypes; "mpeg" also appears under audio, giving both "audio/mpeg" and "video/mpeg"
     * in the combined array.
     */
    private static String[] videoTypes =
        new String[] { 	"mpeg", "quicktime", "vnd.vivo",
        "vnd.motorola.video", "vnd.motorola.videop", "vnd.fvt",
        "pointer", "parityfec", "vnd.mpegurl", "MP4V-ES",
        "vnd.nokia.interleaved-multimedia" 
        };

    /**
     * Model subtypes, the last block written, so these entries end at the final index of allTypes
     * before sorting.
     */
    private static String[] modelTypes =
        new String[] {
            "iges",
            "vrml",
            "mesh",
            "vnd.dwf",
            "vnd.gtw",
            "vnd.flatland.3dml",
            "vnd.vtu" ,
            "vnd.mts",
            "vnd.gdl",
            "vnd.gs-gdl",
            "vnd.parasolid.transmit.text",
			"vnd.parasolid.transmit.binary"           

        };

    /**
     * Assigned once by the static initializer and never replaced afterwards; getAllTypes reorders
     * its contents in place rather than building a new array.
     */
    private static String[] allTypes;
    
    static {
    	// Summing all eight lengths makes the array exactly as large as the number of strings the
    	// loops write, so no slot is left null and no loop can write past the end.
    	int arraySize = textTypes.length + multipartTypes.length +
        				messageTypes.length + applicationTypes.length + 
        				imageTypes.length + audioTypes.length + videoTypes.length +
        				modelTypes.length; 
    	// Because every slot gets filled, the later Arrays.sort never meets a null element, which
    	// would otherwise throw when String values are compared.
    	allTypes = new String[arraySize];
    	// Single write cursor shared by all eight loops and never reset between them, so each
    	// block begins where the previous one ended; after the text loop it holds 33, after the
    	// multipart loop 46.
    	int allIndex = 0;

		// Fills the first block from index 0; each loop below has the same shape and differs only
		// in its prefix and source list.
		for (int i = 0; i < textTypes.length; i++) {
			// The StringBuffer append gives the same result as plain concatenation; "text/"
			// followed by "plain" stores "text/plain".
			allTypes[allIndex] = new StringBuffer(TEXT).append(textTypes[i]).toString();
			allIndex++;
		}

		// Continues from the cursor the text loop left, writing "multipart/mixed" at index 33 and
		// so on.
		for (int i = 0; i < multipartTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(MULTIPART).append(multipartTypes[i]).toString();
			allIndex++;
		}

		// Message entries follow, built the same way with the "message/" prefix.
		for (int i = 0; i < messageTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(MESSAGE).append(messageTypes[i]).toString();
			allIndex++;
		}

		// The largest block; it starts at index 54 and runs until every application subtype has
		// been written.
		for (int i = 0; i < applicationTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(APPLICATION).append(applicationTypes[i]).toString();
			allIndex++;
		}

		// Image entries are written after the last application entry, with no gap between the
		// blocks.
		for (int i = 0; i < imageTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(IMAGE).append(imageTypes[i]).toString();
			allIndex++;
		}

		// Audio block, continuing from wherever the image loop stopped.
		for (int i = 0; i < audioTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(AUDIO).append(audioTypes[i]).toString();
			allIndex++;
		}

		// Video block, built in the same way with the "video/" prefix.
		for (int i = 0; i < videoTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(VIDEO).append(videoTypes[i]).toString();
			allIndex++;
		}

		// Final block; once it finishes, allIndex equals arraySize and every slot of allTypes
		// holds a full type string.
		for (int i = 0; i < modelTypes.length; i++) {
			allTypes[allIndex] = new StringBuffer(MODEL).append(modelTypes[i]).toString();
			allIndex++;
		}

    }

	/**
	 * Returns all known MIME types, sorted.
	 */
	public static String[] getAllTypes() {
		// Sorts by String natural order, which compares character codes, so digits come before
		// uppercase and uppercase before lowercase: within the audio entries "audio/32kadpcm"
		// precedes "audio/DAT12", which precedes "audio/basic". Across prefixes the blocks end up
		// ordered application, audio, image, message, model, multipart, text, video.
		Arrays.sort(allTypes);
		// Returns the class's own array rather than a copy, so each call sorts the same array
		// again; after the first call it is already in order, and later sorts leave it in the same
		// order.
		return allTypes;
	}
}
