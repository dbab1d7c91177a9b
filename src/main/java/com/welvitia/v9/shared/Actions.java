/*
 * Static helpers that leave the app through intents. One opens the online help page with an
 * ACTION_VIEW intent. The other builds a support email from localized text lines, then a dashed
 * separator, then user and device details, and hands it to IntentChooser with the support address
 * as recipient.
 */
package com.welvitia.v9.shared;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.utils.ExceptionHandler;
import com.welvitia.v9.utils.IntentChooser;

public class Actions
{
    public static final void navigateToHelp(final Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://help.example/aide-en-ligne/"));
        context.startActivity(intent);
    }

    public static final void navigateToContact(final Context context, UserAuthentification.UserDetails details)
    {
        StringBuilder body = new StringBuilder();

        body.append(context.getString(R.string.bookshelf_about_email_content_line_1))
                .append("\n\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_2))
                .append("\n\n").append(context.getString(R.string.bookshelf_about_email_content_line_3))
                .append("\n").append(context.getString(R.string.bookshelf_about_email_content_line_4))
                .append("\n").append(context.getString(R.string.bookshelf_about_email_content_line_5))
                .append("\n").append(context.getString(R.string.bookshelf_about_email_content_line_6))
                .append("\n").append(context.getString(R.string.bookshelf_about_email_content_line_7))
                .append("\n\n").append(context.getString(R.string.bookshelf_about_email_content_line_8))
                .append("\n\n").append(context.getString(R.string.bookshelf_about_email_content_line_9))
                .append("\n\n\n").append("--------------------------")
                .append("\n");

        // Both helpers write into the same builder, so the user details always come before the
        // static information in the mail body.
        ExceptionHandler.appendUserInformation(context, body, details);

        ExceptionHandler.appendStaticInformation(context, body);

        // The support address is the only recipient, and the menu_about_line_6 string is passed
        // last, after the body.
        IntentChooser.sendEmail(context,
                new String[] { context.getString(R.string.menu_about_support_email) },
                null,
                body.toString(),
                context.getString(R.string.menu_about_line_6));
    }
}
