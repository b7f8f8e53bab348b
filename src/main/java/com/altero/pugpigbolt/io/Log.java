/*
 * A background file logger for the app. Callers on any thread call d, i or w. These format the
 * message, may echo it to the Android system log with a caller prefix, and always put the text on
 * a queue. A single thread started by the constructor takes messages off the queue in order and
 * appends each to the log file with a UTC timestamp. The first write sets up the share-file path,
 * rotates an oversized log and opens the stream. getExportUris joins a fresh preamble, the rotated
 * log and the current log into that share file and returns a shareable URI for it.
 */
package com.altero.pugpigbolt.io;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Log
 *
 * Simple logging facade.
 * - Writes to a log file in the app data directory.
 * - Supports printf formatting of message.
 * - Supports automatic rotation.
 */
public class Log
{
	//----------------------------------------------------------------------------------------------
	// local types
	//----------------------------------------------------------------------------------------------

	private enum LogLevel { DEBUG, INFO, WARN }

	//----------------------------------------------------------------------------------------------
	// private data
    //----------------------------------------------------------------------------------------------

    private static final byte[] spaceBytes = new byte[]{' '};
    /**
     * Single-byte separators written around each message text by writeToFile.
     */
    private static final byte[] newLineBytes = new byte[]{'\n'};
    /**
     * Shared formatter for the line timestamps. It is switched to UTC on the first write and is
     * only used by writeToFile, which runs on the writer thread.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	/**
	 * Unbounded queue that hands messages from the logging threads to the writer thread, so
	 * offer() in log() never fails for lack of capacity.
	 */
	private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

	/**
	 * Base name of the log file; logFileName() adds ".log", and rotation adds ".1" on top of that.
	 */
	private final String logName;
	private Context context;
	/**
	 * Stays null if opening the file fails, and then every message is silently dropped from the
	 * file.
	 */
	private FileOutputStream logFileStream = null;
	/**
	 * Guards the one-time setup in writeToFile; it is set before the setup runs so that the
	 * recursive header write skips it.
	 */
	private boolean initialised = false;
	private boolean echoToSysLogs;
	/**
	 * Set only by the writer thread's first writeToFile, so getExportUris depends on at least one
	 * message having been written.
	 */
	private String shareFile = null;

    //----------------------------------------------------------------------------------------------
	// construction
	//----------------------------------------------------------------------------------------------

	public Log(Context context, String logName, boolean echoToSysLogs)
	{
		// Rejects an empty name, which would otherwise produce a bare ".log" file.
		if (logName.isEmpty()) {
			throw new IllegalArgumentException("Log file name cannot be empty");
		}

		this.logName = logName;
		this.context = context;
		this.echoToSysLogs = echoToSysLogs;

		// Write to file in the background
		final Thread thread = new Thread(
		    new Runnable()
            {
                // Runs for the life of the process: take() blocks until a message arrives, so
                // messages reach the file in the order they were queued.
                public void run()
                {
                    try {
                            //noinspection InfiniteLoopStatement
                            while (true) {
                                writeToFile(messages.take());
                            }
                    } catch(InterruptedException ex) {
                        // On interruption the loop ends, writes one last line directly and the
                        // thread exits; later messages stay queued and are never written.
                        writeToFile("Logger thread interrupted!");
                    }
                }
            });
        // The thread starts before the preamble below is queued, so the preamble is normally the
        // first message and triggers the file setup.
        thread.start();

		// Write preamble to log with version + environment details
		i(buildLogPreamble(context));
	}

    //----------------------------------------------------------------------------------------------
	// interface
	//----------------------------------------------------------------------------------------------

	//
	// Logging methods
	//
	public void d(String text, Object ... args) { log(echoToSysLogs, LogLevel.DEBUG, text, args); }
    /**
     * Debug and info echo to the system log only when echoToSysLogs is set.
     */
    public void i(String text, Object ... args) { log(echoToSysLogs, LogLevel.INFO,  text, args); }
	/**
	 * Warnings always echo to the system log, whatever echoToSysLogs says.
	 */
	public void w(String text, Object ... args) { log(true,          LogLevel.WARN,  text, args); }

	public void setEchoToSysLogs(boolean value) { echoToSysLogs = value; }


	//
	// Exporting
	//
	public ArrayList<Uri> getExportUris()
	{
		// Rebuilds the share file from scratch: the preamble replaces old content (append flag
		// false), and then both log files are appended after it.
		try {
			// Write prefix data file
			String summary = buildLogPreamble(context);
			try (FileChannel shareWriter = new FileOutputStream(shareFile, false).getChannel()) {
				shareWriter.write(ByteBuffer.wrap(summary.getBytes(StandardCharsets.UTF_8)));
			}
		}
		catch (IOException ex) {
			// If preamble write fails, delete the share file so we just export old log files
			FileUtils.removeItemAtPath(new File(shareFile));
		}

		// The rotated file goes first because it holds older entries, so the export reads in time
		// order; a missing ".1" is skipped silently.
		appendLogFileToShareFile(logFileName() + ".1");
		appendLogFileToShareFile(logFileName());

		ArrayList<Uri> uris = new ArrayList<>();
		// Only a non-null URI is added, so callers may get an empty list.
		Uri uri = App.getShare().externalUriForURL(FileUtils.fileURLWithPath(shareFile));
		if (uri!=null) {
			uris.add(uri);
		}
		return uris;
	}

    //----------------------------------------------------------------------------------------------
	// implementation
	//----------------------------------------------------------------------------------------------

	private String logFileName()
	{
		return logName + ".log";
	}

	/**
	 * toSysLog only controls echoing to the system log. The text always goes to the queue.
	 */
	private void log(boolean toSysLog, LogLevel level, String text, Object[] args)
    {
        // Do some pre-processing on the args - fix up things that confuse us!
        for (int i=0; i<args.length; ++i)
        {
			// Non-numeric args (including null) are turned into strings.
			if (!(args[i] instanceof Number)) {
				// Numbers are kept as they are so that %d and %f still work; everything else
				// becomes a String so %s prints it, and null prints as "(null)". This changes the
				// caller's varargs array in place.
				args[i] = (args[i]==null ? "(null)" : args[i].toString());
			}
        }

        // Write to log file
		text = String.format(text, args);
		if (toSysLog)
        {
            // On Android, index 4 skips the runtime's stack-walking frames, log() and the d/i/w
            // wrapper, and lands on the code that called d/i/w. Calling log() by any other route
            // would make this index point at the wrong frame.
            final StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            final String prefix = String.format("%s.%s:%s - ", caller.getFileName().replace(".java", ""), caller.getMethodName(), caller.getLineNumber());
            switch (level) {
                case DEBUG: android.util.Log.d("PugpigBolt", prefix + text); break;
                case INFO:  android.util.Log.i("PugpigBolt", prefix + text); break;
                case WARN:  android.util.Log.w("PugpigBolt", prefix + text); break;
            }
        }
        // The file gets only the text: the caller prefix goes to the system log only, and the
        // timestamp is added later by the writer thread.
        messages.offer(text);
	}

	/**
	 * Opens the file and writes the given text
	 *
     * @param text to write. NB. we shouldn't have formatting codes at this point,
     *        (these should have been resolved earlier in "log()".
	 */
	private void writeToFile(String text)
	{
		if (!initialised)
		{
			initialised = true;
			// Timestamps use UTC so lines keep a consistent time base whatever the device's time
			// zone.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			String buildNumber = context.getString(R.string.bitrise_build_number);
			if (!buildNumber.isEmpty()) {
				buildNumber = "-" + buildNumber;
			}
			// The share file lives in the app's files directory, and its name carries the build
			// number with a leading "-" when the resource is non-empty.
			shareFile = FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), "logs-com.altero.pugpigbolt" + buildNumber + ".txt");
			// Deleting the old share file at startup means getExportUris always rebuilds it.
			FileUtils.removeItemAtPath(new File(shareFile));    // clean up old share file

			String message = "(created)";
			File logFile = new File(context.getFilesDir(), logFileName());
			if (logFile.exists()) {
				message = "(" + Long.toString(logFile.length()) + " bytes)";
				// The threshold is 128 * 4 * 1024 = 524288 bytes. A 600000-byte log becomes
				// ".log.1", any older ".1" is deleted first, and a new empty log is then opened.
				if (logFile.length() > 128 * 4 * 1024) {
					// Move existing log file to <logfile>.1
					File backupFile = new File(context.getFilesDir(), logFileName() + ".1");
					if (backupFile.exists()) {
						backupFile.delete();
					}
					logFile.renameTo(backupFile);
					message += " (rotated)";
				}
				try {
					// Opening in append mode keeps the existing entries; after a rotation the file
					// no longer exists and is created empty.
					logFileStream = context.openFileOutput(logFileName(), Context.MODE_APPEND);
				}
				catch (FileNotFoundException ignored) {
					// File logging stays disabled
				}
			}
			else {
				try {
					// No log exists yet, so the file is created as private to the app.
					logFileStream = context.openFileOutput(logFileName(), Context.MODE_PRIVATE);
				}
				catch (FileNotFoundException ignored) {
					// File logging stays disabled
				}
			}
			// This recursive call passes the setup because initialised is already true, so the
			// "Log started" header, with the size or "(created)" and any "(rotated)" note, comes
			// before the triggering message.
			writeToFile("=== Log started " + message);
		}

        // Each line is the timestamp, a space, the text and a newline; a failure partway through
        // leaves a partial line and is ignored.
        if (logFileStream != null)
		{
			try {
                logFileStream.write(dateFormat.format(new Date()).getBytes());
                logFileStream.write(spaceBytes);
                logFileStream.write(text.getBytes());
                logFileStream.write(newLineBytes);
            }
			catch (Exception e) {
				// write errors are ignored
			}
		}
    }

	/**
	 * Copies a whole log file onto the end of the share file. A missing log file raises
	 * FileNotFoundException, which the outer catch swallows, so nothing is appended.
	 */
	private void appendLogFileToShareFile(String fileName)
	{
		FileChannel logReader;
		FileChannel shareWriter;

		// Append the file's contents to the download file.
		try {
			logReader = new FileInputStream(FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), fileName)).getChannel();
			shareWriter = new FileOutputStream(shareFile, true).getChannel(); // append
			try {
				// Moves to the end explicitly so the copy lands after the preamble and any file
				// appended earlier.
				shareWriter.position(shareWriter.size());   // move to end of file
				logReader.transferTo(0, logReader.size(), shareWriter);
			}
			finally {
				try {
					logReader.close();
				}
				catch (IOException ignored) {}
				try {
					shareWriter.close();
				}
				catch (IOException ignored) {}
			}
		}
		catch (IOException ignored) {
		}
	}

    /**
     * Builds the multi-line header of app, build, device, user agent and OS details that is used
     * both at startup and as the start of each export.
     */
    private String buildLogPreamble(Context context)
    {
		// An empty build-number resource adds nothing, because the "%s" slot below then receives
		// the empty string and no line is printed for it.
		String buildNumber = context.getString(R.string.bitrise_build_number);
		if (!buildNumber.isEmpty()) {
			buildNumber = "Build " + buildNumber + "\n";
		}
		return String.format("Bolt: %s (%s)\n" +
							 "App: %s Version: %s (%s) (%s)\n" +
                             "%s" +
                             "DeviceUtils: %s %s %s (%s) [%s]\n" +
                             "%s\n\n", "2.8.8", "4468193",
                             context.getString(R.string.app_id), context.getString(R.string.app_version_name), context.getResources().getInteger(R.integer.app_version_code), context.getString(R.string.app_build_type),
                             buildNumber,
                             Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.BOOTLOADER, WebViewHelper.getUserAgent(),
                             android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? osDetails() : osDetailsDeprecated());
    }

	/**
	 * Used only on API 23 and above, since SECURITY_PATCH and BASE_OS are read only there.
	 */
	private String osDetails()
    {
        return String.format("OS: Android %s API %s (%s) %s %s",
                android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT,
                android.os.Build.VERSION.INCREMENTAL,
                android.os.Build.VERSION.SECURITY_PATCH, android.os.Build.VERSION.BASE_OS);
    }

    /**
     * Older devices get only the release, API level and incremental build.
     */
    private String osDetailsDeprecated()
    {
        return String.format("OS: Android %s API %s (%s)",
                android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT,
                android.os.Build.VERSION.INCREMENTAL);
    }
}
