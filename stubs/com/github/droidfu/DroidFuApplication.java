/*
 * Stand-in for droid-fu's DroidFuApplication (the library is not served by any registry): the
 * Application base class that ApplicationContext extends. Nothing of it is called beyond Application.
 */
package com.github.droidfu;

import android.app.Application;

public class DroidFuApplication extends Application {
}
