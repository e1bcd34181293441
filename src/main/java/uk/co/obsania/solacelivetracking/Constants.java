/*
 * Holds app-wide constants and builds the server URLs from a mutable domain. The URL fields start
 * out null and are filled only by update(), which setDOMAIN calls after choosing the host, so
 * setDOMAIN (or update) must run before any URL field is read. DOMAIN, ENV and the URL fields are
 * public static and non-final, so they are shared by every caller and can be changed by any of
 * them.
 */
package uk.co.obsania.solacelivetracking;

import java.util.Locale;
import java.util.UUID;

/**
 * Only static members are shown, so the class is used through its fields and methods without an
 * instance.
 */
public class Constants {
	
	// ------------------- APP STATIC CONSTANTS ----------------------------------------------------
	
	public static final String ABOUT_SOLACE = "Northwind Risk’s operational experience covers the world’s most challenging environments and boasts a global footprint. Our clients benefit from Northwind’s comprehensive Risk Management services including: access to in-house 24/7 Assistance, Response and Crisis Management centre, innovative tracking technology, intelligence division, in depth spFiecialist security knowledge, and a worldwide network of security partners and consultants, allowing us to react quickly anywhere in the world.\n\n" +
			"The Northwind Shield App will provide you with instant and relevant intelligence alerts and situational awareness, help you prepare for a trip and stay aware of localised risks. With real time and itinerary based tracking, check-in, and SOS functionality we can proactively assist you.\n\n" +
			"Northwind Risk provide a multi-layered and exceptional service, compliant with international legaland industrial frameworks.";
	
	public static final String ABOUT_SOLACE_SECURE =
			"Intuitive platform providing: detailed real-time intelligence, situational awareness, and travel tracking. Receive the latest alerts directly to your phone or desktop, review global incidents before and during a trip, and monitor threats in relation to where you or your personnel are with tracking, check-in, and SOS functionality. Unique Itinerary Travel Tracking that links in with your travel programmes without the usual implementation time. Our intelligence division produces travel advisories and intelligence alerts, together with client specific country risk, journey itinerary and major event reporting.";
	
	public static final String SOLACE_GLOBAL_EMERGENCY_TEL = "+441000000001";
	public static final String SOLACE_GLOBAL_SUPPORT_TEL = "+441000000001";
	public static final String SOLACE_GLOBAL_SUPPORT_EMAIL = "support@app.example";
	public static final String SOLACE_GLOBAL_SMS = "+44 7700 900001";
	public static final String SOLACE_GLOBAL_SMS_TWILIO = "+44 7700 900002";
	public static final String SOLACE_GLOBAL_SMS_PASSCODE = "000000";
	
	/**
	 * Each environment pairs a domain with an ENV value; only the domain is read by setDOMAIN and
	 * update.
	 */
	public static final String DOMAIN_DEV = "demo.app.example";
	public static final String ENV_DEV = "";
	
	public static final String DOMAIN_BETA = "beta.app.example";
	public static final String ENV_BETA = "";
	
	public static final String DOMAIN_LIVE = "app.example";
	public static final String ENV_LIVE = "";
	
	/**
	 * Starts on the live domain, but the URL fields stay null until update() runs.
	 */
	public static String DOMAIN = DOMAIN_LIVE;
	
	/**
	 * Only setENV changes this, and no URL shown here is built from it.
	 */
	public static String ENV = "";
	
	/**
	 * Derived fields: update() rebuilds every one of these from SCHEME and DOMAIN, so assigning
	 * one directly is overwritten on the next update().
	 */
	public static String APP_DOMAIN;
	public static String SERVER_URL;
	public static String MEDIA_URL;
	public static String FILE_URL;
	public static String ICON_URL;
	public static final String SCHEME = "https";
	public static final String BROADCAST = "uk.co.obsania.solacelivetracking.android.action.broadcast";
	
    /**
     * Parsed with UUID.fromString when the class loads, unlike the ids below, which stay plain
     * strings.
     */
    public static final UUID PLATFORM_ID = UUID.fromString("5ff8fde9-0320-4bc5-a267-f2cb9130976d");

	/**
	 * Ids kept as strings for comparison with string values, not parsed or checked here.
	 */
	public static final String SEVERE_RISK_ID = "721d1655-f4e9-469a-a6e0-44504dfd34a4";
	public static final String NEGLIGIBLE_RISK_ID = "dd673d24-5eaf-4463-8e8d-814dd031a752";

	public static final String SOS_CATEGORY_ID = "bc59e828-15c8-4e3a-ad33-e08f7a6eda05";
	public static final String CHECK_IN_CATEGORY_ID = "04c0d6ba-dcf2-4330-a5b6-9162fec1eabe";
	public static final String CALL_CATEGORY_ID = "5d5a4d2d-680f-4442-84f9-dd7225732a5b";
	
	public static final String ITINERARY_TYPE_HOTEL = "6dc4e5e2-5ff2-4405-gdf0-b1e01db2268d";
	
	public static final String LIVE_LOCATION_ID = "6dc4e5e2-0dde-4405-bbf0-b1e01db2268d";

	/**
	 * Most of these URL prefixes end in "?name=" so that callers append an id or file name.
	 */
	public static String LOGO_URL;
	public static String USER_GUIDE_URL;
	public static String PROFILE_PIC_URL;
	/**
	 * Non-final, unlike most constants here, so any caller can reassign it.
	 */
	public static String MEDIA_FOLDER = "solace_media";
	public static String ITINERARY_URL;
	public static String PREMISE_FILE_URL;
	public static String CUSTOMER_FILE_URL;
	public static String DOCUMENT_FILE_URL;

	public static final String LICENSE = "To protect data on this device, we may further encrypt data using components provided by Zetetic LLC.\n" +
			"\n" +
			"Copyright (c) 2008-2020 Zetetic LLC\n" +
			"All rights reserved.\n" +
			"\n" +
			"THIS SOFTWARE IS PROVIDED BY ZETETIC LLC ''AS IS'' AND ANY EXPRESS OR IMPLIED " +
			"WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND " +
			"FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL ZETETIC LLC BE LIABLE FOR " +
			"ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, " +
			"BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; " +
			"OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN " +
			"CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY " +
			"OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.";

	/**
	 * An empty domain falls back to DOMAIN_LIVE; a null domain throws NullPointerException at
	 * isEmpty() before DOMAIN is touched. Every call ends in update(), so all URL fields switch to
	 * the new host together.
	 */
	public static void setDOMAIN(String domain) {
		if (domain.isEmpty()) {
			DOMAIN = DOMAIN_LIVE;
		} else {
			DOMAIN = domain;
		}
		update();
	}

	/**
	 * Stores env only; it does not call update(), and no URL field is built from ENV.
	 */
	public static void setENV(String env) {
		ENV = env;
	}
	
	public static void update() {
		// APP_DOMAIN is set first because each later line formats it into its own URL.
		APP_DOMAIN = String.format("%s://%s", SCHEME, DOMAIN);
		SERVER_URL = String.format("%s/Service", APP_DOMAIN);
		MEDIA_URL = String.format("%s/FileDownload?mediaId=", APP_DOMAIN);
		FILE_URL = String.format("%s/FileDownloadHandler?fileName=", APP_DOMAIN);
		ICON_URL = String.format("%s/IconDownloadHandler?iconId=", APP_DOMAIN);
		ITINERARY_URL = String.format("%s/ShowItinerary?id=", APP_DOMAIN);
		LOGO_URL = String.format("%s/LogoDownloadHandler?logoId=", APP_DOMAIN);
		// The only format call here given an explicit locale; its file name is a fixed part of the
		// URL, not a suffix left for callers.
		USER_GUIDE_URL = String.format(Locale.getDefault(), "%s/filedownloadhandler?fileName=Android User Guide.pdf", APP_DOMAIN);
		PROFILE_PIC_URL = String.format("%s/api/user/profilePicture?profilePictureId=", APP_DOMAIN);
		CUSTOMER_FILE_URL = String.format("%s/CustomerFileDownloadHandler?customerFileId=", APP_DOMAIN);
		DOCUMENT_FILE_URL = String.format("%s/api/documents/document?documentId=", APP_DOMAIN);
		PREMISE_FILE_URL = String.format("%s/fileDownload?mediaId=", APP_DOMAIN);
	}

	/**
	 * Non-final, unlike ABOUT_SOLACE and ABOUT_SOLACE_SECURE, so this text can be reassigned at
	 * run time.
	 */
	public static String ABOUTAPP = "With a commitment to setting industry standards, Northwind Risk provides tailored risk management services and bespoke technology solutions to multinational companies and government agencies worldwide.\n\n" +
			"These services include corporate due diligence, armed and unarmed security, situational threat assessments, journey management expertise and risk mitigation training.\n\n" +
			"All services are delivered based on an intimate understanding of client requirements and the specific environments they are operating in.";

}
