/*
 * Launches two outside actions from a Context: opening the online help page through an ACTION_VIEW
 * intent, and composing a support email. The email body is nine localized lines spaced with blank
 * lines, then a dashed separator, then user and static details appended by ExceptionHandler. The
 * finished body is handed to IntentChooser.sendEmail, addressed to the support address string.
 */
package com.welvitia.shared;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.ExceptionHandler;
import com.welvitia.utils.IntentChooser;

public class Actions {

    public static final void navigateToHelp(Context context) {
        // An implicit ACTION_VIEW intent lets whichever app handles web links open the page, and
        // startActivity is called on the given context as is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/aide-en-ligne/"));
        context.startActivity(intent);
    }

    public static final void navigateToContact(Context context, final UserAuthentification.UserDetails userDetails) {

        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.bookshelf_about_email_content_line_1))
                .append("\n")
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_2))
                .append("\n")
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_3))
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_4))
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_5))
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_6))
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_7))
                .append("\n")
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_8))
                .append("\n")
                .append("\n")
                .append(context.getString(R.string.bookshelf_about_email_content_line_9))
                .append("\n")
                .append("\n")
                .append("\n")
                .append("--------------------------")
                .append("\n");

        // These details are appended after the separator, so the text the user writes stays above
        // them; user details come first, then the static ones.
        ExceptionHandler.appendUserInformation(context, builder, userDetails);
        ExceptionHandler.appendStaticInformation(context, builder);

        // The recipient list is a one-element array holding the support address resource, while
        // the null argument and the menu_about_line_6 string pass to IntentChooser unchanged.
        IntentChooser.sendEmail(context,
                new String[] { context.getString(R.string.menu_about_support_email) },
                null,
                builder.toString(),
                context.getString(R.string.menu_about_line_6));
    }
}
