package com.dorratra.sdk.common.appbrowser;

import android.net.Uri;
import android.os.Bundle;

/**
 * A browser that shows a page inside the game.
 */
public interface SdkBrowser {
    void launchUrl(Uri uri);

    void launchUrl(Uri uri, Bundle bundle);

    void destroy();
}
