// Stand-in for the support library's android.support.v4.app.Fragment, which no registry serves: Glide 3 (served)
// checks for it, while the app's own screens are AndroidX ones, so it is only ever looked at, never used.
package android.support.v4.app;

public class Fragment {
}
