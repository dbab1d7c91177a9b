/*
 * Fills the reader's About tab with the open book's details and a contact button. Once the host
 * activity exists, onActivityCreated reads the book from the activity's epubManager. It writes the
 * title, EAN, size, license state and credits into views found through the activity rather than
 * through this fragment's own view. The contact button sends a support email: the address comes
 * from the book's metadata, and the body combines fixed text lines with book, user and device
 * details appended by ExceptionHandler.
 */
package com.welvitia.reader;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.parser.EPUBReader;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ExceptionHandler;
import com.welvitia.utils.IntentChooser;
import com.welvitia.utils.ThumbUtils;

import java.text.SimpleDateFormat;

public class AboutFragment extends Fragment implements ThumbUtils.HTMLToBitmapInterface {

    /**
     * Set in onActivityCreated from getActivity(), so the host must be an EPUBReaderActivity or
     * the cast throws.
     */
    private EPUBReaderActivity mActivity;
    private EPUBInfo mEpub;

    // Thumb utils
    private ThumbUtils thumbUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toc_tabs_about, container, false);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activity & Epub info
        mActivity = (EPUBReaderActivity) getActivity();
        mEpub = mActivity.epubManager.getEpub();

        // Title
        TextView textView = (TextView) mActivity.findViewById(R.id.popup_info_title);
        textView.setText(mEpub.getTitle());

        // EAN
        textView = (TextView) mActivity.findViewById(R.id.popup_info_ean);
        textView.setText(mEpub.getEAN());

        // Size
        textView = (TextView) mActivity.findViewById(R.id.popup_info_size);
        // Divides the total size by 1000 twice, that is by one million, and labels the result in
        // Mo.
        textView.setText((mEpub.getTotalSize() / 1000 / 1000) + " Mo");

        // Licence expiration date
        if (mEpub.getLicense() != null) {
            textView = (TextView) mActivity.findViewById(R.id.popup_info_license);
            if (mEpub.isLicenseExpired()) {
                textView.setText(R.string.epub_list_license_expired);
            } else {
                textView.setText(getString(R.string.epub_list_license_expires) + " " + new SimpleDateFormat("dd/MM/yyyy").format(mEpub.getLicense()));
            }
            textView.setVisibility(View.VISIBLE);
        }

        // Authors and credits
        try {
            // Any failure while reading the credits metadata, such as a missing entry, is
            // swallowed, and the credits view keeps its layout visibility.
            textView = (TextView) mActivity.findViewById(R.id.toc_about_credits);
            textView.setText(mActivity.epubManager.getEpubReader().getMetadataObjectByKey(EPUBReader.Reader_Metadata_Keys.credits).value);
            textView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}

        //----------------------------
        // Contact button
        //----------------------------

        try {
            // Compute email
            final String email = mActivity.epubManager.getEpubReader().getMetadataObjectByKey(EPUBReader.Reader_Metadata_Keys.support).value;

            // Create content
            StringBuilder strBuilder = new StringBuilder();
            // Body layout: eleven text lines separated by one or two newlines, then a dashed
            // separator, then the book, user and static information blocks.
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_1));
            strBuilder.append("\n");
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_2));
            strBuilder.append("\n");
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_3));
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_4));
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_5));
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_6));
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_7));
            strBuilder.append("\n");
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_8));
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_9));
            strBuilder.append("\n");
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_10));
            strBuilder.append("\n");
            strBuilder.append("\n");
            strBuilder.append(mActivity.getString(R.string.reader_about_email_content_line_11));
            strBuilder.append("\n");
            strBuilder.append("\n");
            strBuilder.append("--------------------------");
            strBuilder.append("\n");
            ExceptionHandler.appendEpubInformation(mActivity, strBuilder, mEpub);
            ExceptionHandler.appendUserInformation(mActivity, strBuilder, mActivity.getConnectedUser());
            ExceptionHandler.appendStaticInformation(mActivity, strBuilder);

            // The email and content are built once here and captured as finals by the click
            // listener; they are not rebuilt on each click.
            final String content = strBuilder.toString();

            mActivity.findViewById(R.id.toc_about_contact).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject is the EAN and the title joined by " - ".
                    IntentChooser.sendEmail(mActivity, new String[] { email }, mEpub.getEAN() + " - " + mEpub.getTitle(),
                            content, getString(R.string.toc_tabs_about_credits_contact));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the support address or any part of the body cannot be built, the button becomes
            // INVISIBLE rather than GONE, so it still takes up its space.
            mActivity.findViewById(R.id.toc_about_contact).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Runs the same cleanup used when the activity is destroyed, before the fragment itself is
        // torn down.
        onActivityDestroyed();
        super.onDestroy();
    }

    @Override
    public void imageLoaded(Bitmap bitmap, ImageView imageView) {
        // Callback from ThumbUtils once a bitmap is ready; the bitmap is set on the view passed
        // back with it.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityDestroyed() {

        // Clear the thumbUtils
        if (thumbUtils != null) {
            thumbUtils.clearQueue();
        }
    }
}
