/*
 * Turns an uncaught exception into a text report, passes it to BiblioActivity in a new launch and
 * then ends the process. buildException puts together optional book details, device and version
 * data and the stack trace. The append helpers are static, so other code can build the same
 * sections. The handler keeps the activity it was given, both as the context for strings and to
 * start the next screen.
 */
package com.welvitia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.user.models.UserAuthentification;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Extra key under which the report text is sent to BiblioActivity.
	 */
	public static final String TAG_EXCEPTION = "exception";
	private static String LINE_SEPARATOR = "\n";

	private final Activity mActivity;
	private EPUBInfo mEpub;

	public ExceptionHandler( Activity activity , EPUBInfo aEpub)
	{
	    mActivity = activity; 
	    mEpub = aEpub;
	}

	/**
	 * Adds the user UID line only when both the user and its UIDUser are non-null; otherwise the
	 * buffer is left untouched.
	 */
	public static void appendUserInformation( Context context , StringBuilder buffer , UserAuthentification.UserDetails userDetails  )
	{
    	if( userDetails!=null && userDetails.UIDUser!=null )
    	{
    	    buffer.append(String.format(context.getString(R.string.uncaught_exception_user_uid ), userDetails.UIDUser ));
    	    buffer.append(LINE_SEPARATOR);
    	}
	}
   
	@Override
	public void uncaughtException( Thread t, Throwable e)
	{
		Log.e( "ENE", "uncaughtException" , e );
	    String errorBuffer = buildException( mActivity , e , mEpub);
	    
	    // The report travels in the intent because everything in memory is lost when the process
	    // ends below.
	    Intent intent = new Intent( mActivity.getApplicationContext() , BiblioActivity.class );
	    intent.putExtra( TAG_EXCEPTION , errorBuffer  );
	    mActivity.startActivity( intent );
            
	    // The process ends here, so the report has to be in the intent already.
	    android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(10);
	}
	
	/**
	 * Report order: the book title and EAN when a book is given, then device and version data, a
	 * localized stack-trace heading, and finally the full trace including its causes.
	 */
	public static String buildException( Context context , Throwable aThrowable , EPUBInfo aEpub )
	{
		final Writer result = new StringWriter();
	    final PrintWriter printWriter = new PrintWriter(result);
	    aThrowable.printStackTrace(printWriter);
	    StringBuilder errorBuffer = new StringBuilder();
	    appendEpubInformation(context, errorBuffer, aEpub );
	    appendStaticInformation(context, errorBuffer );

	    errorBuffer.append(context.getString( R.string.uncaught_exception_stacktrace ));
	    errorBuffer.append(LINE_SEPARATOR);
	    errorBuffer.append(result.toString());
		return errorBuffer.toString();
	}
	
	public static void appendEpubInformation( Context context , StringBuilder buffer , EPUBInfo epub  )
	{
		if( epub!=null )
		{
	    	buffer.append(String.format(context.getString(R.string.uncaught_exception_epub_title), epub.getTitle() ));
            buffer.append(LINE_SEPARATOR);
            buffer.append(String.format(context.getString( R.string.uncaught_exception_epub_ean ), epub.getEAN()) );
            buffer.append(LINE_SEPARATOR);
		}
	}
	
	public static void appendStaticInformation( Context context , StringBuilder buffer )
	{
    	    
            // The device format string receives five values in this order: product, brand, device,
            // model and build ID.
            buffer.append(String.format(context.getString(R.string.uncaught_exception_device), Build.PRODUCT, Build.BRAND, Build.DEVICE, Build.MODEL, Build.ID));
            buffer.append(LINE_SEPARATOR);
            
    	    PackageInfo info = null;
        	// When the package info cannot be found, only the app version line is dropped; the
        	// rest of the report is still written.
        	try 
        	{
        		PackageManager manager = context.getPackageManager();
        	    info = manager.getPackageInfo(context.getPackageName(), 0);
                buffer.append(String.format(context.getString( R.string.uncaught_exception_app_version ), info.versionName));
                buffer.append(LINE_SEPARATOR);
        	} 
        	catch ( PackageManager.NameNotFoundException e )
        	{
        	}
        	
    	    // Adds the Android release, the incremental build and the SDK level.
    	    buffer.append(String.format( context.getString( R.string.uncaught_exception_android_version ), android.os.Build.VERSION.RELEASE , android.os.Build.VERSION.INCREMENTAL , android.os.Build.VERSION.SDK_INT));
    	    buffer.append(LINE_SEPARATOR);
	}
}
