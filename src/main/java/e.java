import javax.microedition.media.Manager;

// Kept apart so that only loading this class fails on a phone without the media API.
public class e {
    public String[] a() {
        return Manager.getSupportedContentTypes(null);
    }
}
