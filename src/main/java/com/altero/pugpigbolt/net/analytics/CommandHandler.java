/*
 * Lets a settings cell hand its name to an analytics module that acts on it, such as opening a
 * page.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;

/**
 * An analytics module that settings cells can hand a command to; the command is the cell's name.
 */
public interface CommandHandler {

    void executeCommand(Activity activity, String command);
}
