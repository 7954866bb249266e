/*
 * Writes log messages to the Android log under the tag "ZYAG" at info, error and warning levels.
 */
package com.telnodex.zyadaggregate;

import android.util.Log;

class ZYAGBaseLogger implements ZYAGLogger
{
    public void log(String content)
    {
        Log.i("ZYAG",content);
    }
    public void error(String content)
    {
        Log.e("ZYAG",content);
    }
    public void warning(String content)
    {
        Log.w("ZYAG",content);
    }
}
