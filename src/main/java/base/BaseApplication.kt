/*
 * Application subclass with no behaviour of its own, open for extension.
 */
package base

import android.app.Application

open class BaseApplication : Application()
