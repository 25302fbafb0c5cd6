// Stand-in for the providers' OAuth sign-in web pages (Twitter, LinkedIn, Google) that the app shows
// in a WebView: the user always signs in, and the page hands back a new token "<provider>-token-<n>".
package oauth;

import java.util.concurrent.atomic.AtomicInteger;

public class WebSignIn {
    private static final AtomicInteger counter = new AtomicInteger();

    public static String signIn(String provider) {
        return provider + "-token-" + counter.incrementAndGet();
    }
}
