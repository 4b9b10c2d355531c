/*
 * Shows the details of one station, passed in through the fragment's arguments bundle: a
 * description, a logo and a current-program line. All the work happens in onCreateView, which
 * finds the views, fills them from the arguments and returns the root view. When
 * SettingsServices.isFaSupportOnly() is false, it also sets the English title and chooses a
 * program name from a fixed table using position plus category, unless a non-empty "desc" argument
 * is supplied. The logo is loaded through Glide, either from a URL or from a drawable looked up by
 * name with getImageId.
 */
package com.calnevia.jtv.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calnevia.jtv.R;
import com.calnevia.jtv.helpers.SettingsServices;

public class StationFragment extends BaseFragment {
    private TextView stationTextView;
    private AppCompatImageButton backButton;
    private ImageView imageView;
    private TextView currentProgramTitleTextView;
    private TextView currentProgramTextView;
    private TextView mainTextView;
    private TextView secondTextView;

    /**
     * Seventeen entries, valid indices 0 to 16, some of them repeated. They are indexed by the sum
     * of the "pos" and "category" arguments.
     */
    private String[] programNames =
            {"NEWS","Ads","Weather Forecast","Music Time","Close-Up Movie Review","Aparat",
            "NEWS","Weather Forecast","The Wind Will Carry Us Movie","Live together","Friends talking",
                    "Weather Forecast","Advertisements","Math by Alex","Manoto Plus","News Room","US Election News"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_station, container, false);

        stationTextView = rootView.findViewById(R.id.stationTextView);
        backButton = rootView.findViewById(R.id.back_button);
        imageView = rootView.findViewById(R.id.imageView);

        currentProgramTitleTextView  = rootView.findViewById(R.id.currentProgramTitleTextView);
        currentProgramTextView  = rootView.findViewById(R.id.currentProgramTextView);
        currentProgramTitleTextView.setText("Current Programs on this channel:");
        // This placeholder stays when isFaSupportOnly() is true, because that branch never sets
        // the program line.
        currentProgramTextView.setText("Loading ...");

        mainTextView = rootView.findViewById(R.id.textView2);
        secondTextView = rootView.findViewById(R.id.textView3);

        backButton.setOnClickListener(v -> getFragmentManager().popBackStack());


            // With no arguments bundle, every view keeps its layout default or the placeholders
            // set above.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                String titleDescription = bundle.getString("stationDescription");
                String enTitleDescription = bundle.getString("enStationDescription");
                String imageName = bundle.getString("logoURL");
                String enChannelTitle = bundle.getString("enName");
                String currentProgram = bundle.getString("desc");
                // getInt gives 0 for a missing key.
                int category = bundle.getInt("category");
                int position = bundle.getInt("pos");

                stationTextView.setText(titleDescription);
                if (SettingsServices.isFaSupportOnly()) {
                    stationTextView.setText(titleDescription);
                } else {
                    // For example, an "enName" of "Sky" gives the title "Sky Channel".
                    mainTextView.setText(enChannelTitle + " " + "Channel");
                    stationTextView.setText(enTitleDescription);
                    stationTextView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                    // For example, position 3 and category 5 give index 8, "The Wind Will Carry Us
                    // Movie". Indices below 0 or above 16 fall back to programNames[0].
                    int programIndex = position + category;
                    Log.i("newPos","newPos: "+ programIndex);
                    // Both bounds are checked, so a negative sum from negative arguments also
                    // falls back to the first entry.
                    if (programNames.length>programIndex && programIndex>=0){
                        currentProgramTextView.setText(programNames[programIndex]);
                    }
                    else {
                        currentProgramTextView.setText(programNames[0]);
                    }
                    // A non-empty "desc" argument replaces the table entry chosen above. A null or
                    // empty one leaves it in place.
                    if (currentProgram!=null && !currentProgram.isEmpty()){
                        currentProgramTextView.setText(currentProgram);
                    }

                }



                stationTextView.setText("For more information please visit channel's website.");

                // Clears any earlier image so that a stale logo is not shown while Glide loads the
                // new one.
                imageView.setImageDrawable(null);

                // A value containing "http" is treated as a remote address and gets the bundled
                // logo as placeholder and error image. Any other value is taken as the name of a
                // drawable resource.
                if(imageName.contains("http")) {
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.logo);
                    requestOptions.error(R.drawable.logo);
                    Glide.with(getFragmentContext()).setDefaultRequestOptions(requestOptions).load(imageName).into(imageView);
                }
                else {
                    RequestOptions requestOptions = new RequestOptions();
                    Glide.with(getFragmentActivity()).setDefaultRequestOptions(requestOptions).load(getImageId(imageName)).into(imageView);
                }
            }



        return rootView;
    }



    /**
     * Looks up a drawable resource by name in this app's package. Resources.getIdentifier returns
     * 0 when no resource has that name.
     */
    public int getImageId(String imageName){
        return getFragmentContext().getResources().getIdentifier(imageName, "drawable",
                getFragmentContext().getPackageName());
    }
}
