// Stand-in for the Crisp chat SDK (the Crisp chat service cannot be had); it only keeps the
// website id that the app sets, for the app's chat screen to read.
package im.crisp.sdk;

import android.content.Context;

/**
 * The process-wide Crisp settings.
 */
public class Crisp {

    private static Crisp instance;

    private String websiteId;

    private Crisp() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new Crisp();
        }
    }

    /**
     * The instance made by initialize.
     */
    public static synchronized Crisp getInstance() {
        return instance;
    }

    public void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public String getWebsiteId() {
        return websiteId;
    }
}
