package android.support.multidex;

import android.app.Application;

/**
 * Stand-in for the multidex library's application class: a plain Application.
 */
public class MultiDexApplication extends Application {
}
