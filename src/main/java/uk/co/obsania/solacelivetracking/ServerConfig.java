/*
 * Holds the server host and builds every service URL from it as static fields. The URL fields stay
 * null until updateUrls runs, directly or through setHost, and callers append an id or file name
 * to the ones ending in "=".
 */
package uk.co.obsania.solacelivetracking;

import java.util.Locale;
import java.util.UUID;

/**
 * Server host and the URLs built from it
 */
public class ServerConfig
{
    public static String mockHost = "mock-api.example";

    public static String host = "service.example";

    public static String baseUrl;
    public static String serviceUrl;
    public static String fileDownloadUrl;
    public static String fileDownloadHandlerUrl;
    public static String iconDownloadUrl;
    public static String itineraryUrl;
    public static String logoDownloadUrl;
    public static String userGuideUrl;
    public static String profilePictureUrl;
    public static String customerFileUrl;
    public static String documentUrl;

    /**
     * Replaced through setAuthToken.
     */
    public static String authToken = "";

    public static String legacyFileDownloadUrl;

    public static final UUID appUuid = UUID.fromString("5ff8fde9-0320-4bc5-a267-f2cb9130976d");

    public static String mediaFolder = "solace_media";

    public static String companyDescription = "With a commitment to setting industry standards, Example Corp provides tailored risk management services and bespoke technology solutions to multinational companies and government agencies worldwide.\n\nThese services include corporate due diligence, armed and unarmed security, situational threat assessments, journey management expertise and risk mitigation training.\n\nAll services are delivered based on an intimate understanding of client requirements and the specific environments they are operating in.";

    /**
     * An empty host name falls back to the default host, and the URLs are rebuilt at once so they
     * follow the new host; a null name throws.
     */
    public static void setHost(String hostName)
    {
        host = hostName.isEmpty() ? "service.example" : hostName;
        updateUrls();
    }

    public static void setAuthToken(String token)
    {
        authToken = token;
    }

    public static void updateUrls()
    {
        baseUrl = String.format("%s://%s", "https", host);
        serviceUrl = String.format("%s/Service", baseUrl);
        fileDownloadUrl = String.format("%s/FileDownload?mediaId=", baseUrl);
        fileDownloadHandlerUrl = String.format("%s/FileDownloadHandler?fileName=", baseUrl);
        iconDownloadUrl = String.format("%s/IconDownloadHandler?iconId=", baseUrl);
        itineraryUrl = String.format("%s/ShowItinerary?id=", baseUrl);
        logoDownloadUrl = String.format("%s/LogoDownloadHandler?logoId=", baseUrl);
        // The space in the file name is left as is, not URL-encoded.
        userGuideUrl = String.format(Locale.getDefault(), "%s/filedownloadhandler?fileName=Android User Guide.pdf", baseUrl);
        profilePictureUrl = String.format("%s/api/user/profilePicture?profilePictureId=", baseUrl);
        customerFileUrl = String.format("%s/CustomerFileDownloadHandler?customerFileId=", baseUrl);
        documentUrl = String.format("%s/api/documents/document?documentId=", baseUrl);

        // Differs from fileDownloadUrl only in the lowercase "fileDownload" path.
        legacyFileDownloadUrl = String.format("%s/fileDownload?mediaId=", baseUrl);
    }
}
