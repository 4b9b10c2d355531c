/*
 * Shows an about screen whose buttons send a feedback email, open the app's store listing, open
 * the privacy screen, or go back. onCreateView only inflates the layout. onViewCreated then binds
 * the views, attaches the click listeners and sets the info text's alignment, so the view fields
 * are set only once the view exists. The alignment follows SettingsServices.isFaSupportOnly().
 */
package com.calnevia.jtv.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevia.jtv.R;
import com.calnevia.jtv.helpers.MenuHelper;
import com.calnevia.jtv.helpers.SettingsServices;

public class AboutFragment extends BaseFragment {


    private Button emailButton;
    private Button rateUsButton;
    private Button privancyPolicyButton;
    private ImageView backButton;
    private TextView infoTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailButton = view.findViewById(R.id.email_button);
        infoTextView = view.findViewById(R.id.infoTextView);
        rateUsButton = view.findViewById(R.id.rateUsButton);
        backButton = view.findViewById(R.id.back_button);
        privancyPolicyButton = view.findViewById(R.id.privacyPolicyButton);

        // Pops the top back-stack entry, which returns to the screen that was showing before this
        // one.
        backButton.setOnClickListener(v -> getFragmentManager().popBackStack());

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipient addresses, not a single string.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Review from Persian TV Android");
                emailIntent.setType("text/html");

                // The chooser lets the user pick a sending app each time instead of using a saved
                // default, and its title comes from the rate_us string resource.
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.rate_us)));

            }
        });

        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store app at this package's page. getFragmentContext
                // falls back to the application context if the fragment is detached, so the
                // package name is still available.
                Uri uri = Uri.parse("market://details?id=" + getFragmentContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store activity off the history once the user leaves it.
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task rather than
                // on top of this one.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No market app installed; fall back to the Play Store web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getFragmentActivity().getPackageName())));
                }

            }
        });

        if (SettingsServices.isFaSupportOnly()) {
            // View-relative alignment depends on layout direction: END is the right edge in a
            // left-to-right layout and the left edge in a right-to-left one.
            infoTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        }
        else {
            infoTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }

        privancyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyFragment privacyFragment = new PrivacyFragment();
                // A new PrivacyFragment is created on every click and handed to MenuHelper under
                // the tag "PrivacyFragment".
                MenuHelper.replaceFragment(getFragmentActivity(), privacyFragment, "PrivacyFragment", true);
            }
        });

    }


    /**
     * Adds nothing beyond the base onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
