/*
 * Shows the privacy policy either as a web page or as plain text, depending on whether the string
 * from SettingsServices.getPrivacyURL() parses as a URL. If it parses, the WebView is shown and
 * loads it. Otherwise the text view is shown instead. Each branch makes one of the two views
 * visible and hides the other.
 */
package com.calnevia.jtv.fragments;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.calnevia.jtv.R;
import com.calnevia.jtv.helpers.SettingsServices;

import java.net.MalformedURLException;
import java.net.URL;

public class PrivacyFragment extends BaseFragment {
    private WebView webView;
    private AppCompatImageButton backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backButton = view.findViewById(R.id.back_button);
        webView = view.findViewById(R.id.webView);

        backButton.setOnClickListener(v -> getFragmentManager().popBackStack());

        final TextView privacyTextView = view.findViewById(R.id.privacyTextView);
        // ScrollingMovementMethod lets the TextView scroll its own content when the text is taller
        // than the view, without a surrounding ScrollView.
        privacyTextView.setMovementMethod(new ScrollingMovementMethod());
        String url = SettingsServices.getPrivacyURL();

        try {
            // Only show the web view when the privacy URL is well-formed
            new URL(url);
            webView.setVisibility(View.VISIBLE);
            privacyTextView.setVisibility(View.GONE);

            // A plain WebViewClient keeps link navigation inside this WebView rather than handing
            // links to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);

        } catch (MalformedURLException e) {
            // The text view's contents come from the layout, since this code sets no text on it.
            webView.setVisibility(View.GONE);
            privacyTextView.setVisibility(View.VISIBLE);
        }



    }

}
