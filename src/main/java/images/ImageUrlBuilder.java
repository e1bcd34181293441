package images;

/**
 * Turns an image id into the URL it is downloaded from.
 */
public interface ImageUrlBuilder {
    String buildUrl(String imageId);
}
