/*
 * Shows the launching intent's EXTRA_TEXT as HTML. onCreateView inflates the preview layout and
 * finds its WebView. It then loads the text into that WebView with loadDataWithBaseURL and returns
 * the WebView. The controller field is only stored by setController.
 */
package com.welvitia.components.richtextedit.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvitia.components.richtextedit.controller.RichTextEditController;
import com.welvitia.hereaderepubv2.R;

/**
 * Fragment showing the HTML text passed by the launching intent in a WebView.
 */

public class RichTextPreviewFragment extends Fragment{

	private RichTextEditController controller;
	
	public void setController(RichTextEditController controller) {
		this.controller = controller;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_rich_text_edit_preview, container, false);
        WebView web = (WebView) v.findViewById(R.id.richtextedit_preview);
        String text = getActivity().getIntent().getExtras().getString(Intent.EXTRA_TEXT);
        // The null base URL leaves relative links with no base to resolve against, and the text is
        // handed over as UTF-8 text/html.
        web.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        return web;
    }
}
