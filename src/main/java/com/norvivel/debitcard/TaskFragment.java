/*
 * Shows a screen of six task entries with a banner ad, where tapping an entry opens that task's
 * activity. onCreateView binds the six text views, reads the user's session values from the
 * "loginSession" preferences, adds a banner ad whose unit ID comes from the "BANNER" key, and
 * gives each view a click listener. Each listener starts its task activity with an explicit intent
 * built from the host activity.
 */
package com.norvivel.debitcard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivel.debitcard.task.TaskFive;
import com.norvivel.debitcard.task.TaskFour;
import com.norvivel.debitcard.task.TaskOne;
import com.norvivel.debitcard.task.TaskSix;
import com.norvivel.debitcard.task.TaskThree;
import com.norvivel.debitcard.task.TaskTwo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class TaskFragment extends Fragment {
    /**
     * Each view is bound in onCreateView to the layout ids task1 to task6 and opens the task class
     * of the same number.
     */
    private TextView task1View, task2View, task3View, task4View, task5View, task6View;
    private SharedPreferences session;
    /**
     * All six are read from "loginSession" with "" as the default; inter comes from the "INTER"
     * key.
     */
    private String userId, name, mobile, email, banner,inter;

    public TaskFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_task, container, false);
        task1View = rootView.findViewById(R.id.task1);
        task2View = rootView.findViewById(R.id.task2);
        task3View = rootView.findViewById(R.id.task3);
        task4View = rootView.findViewById(R.id.task4);
        task5View = rootView.findViewById(R.id.task5);
        task6View = rootView.findViewById(R.id.task6);

        // getActivity() must be non-null here, which holds while the fragment is attached during
        // onCreateView.
        session = getActivity().getSharedPreferences("loginSession", Context.MODE_PRIVATE);
        userId = session.getString("ID", "");
        name = session.getString("NAME", "");
        mobile = session.getString("MOBILE", "");
        email = session.getString("EMAIL", "");
        banner = session.getString("BANNER", "");
        inter = session.getString("INTER", "");

        //banner show
        View adContainer = rootView.findViewById(R.id.adViewone);
        AdView mAdd = new AdView(getActivity());
        mAdd.setAdSize(AdSize.BANNER);
        // An empty banner value, from a missing "BANNER" key, becomes the ad unit ID as it is.
        mAdd.setAdUnitId(banner);
        ((RelativeLayout) adContainer).addView(mAdd);
        mAdd.loadAd(new AdRequest.Builder().build());


        task1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from getActivity() at tap time, so the fragment must still
                // be attached to its activity when the view is tapped.
                startActivity(new Intent(getActivity(), TaskOne.class));

            }
        });
        task2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TaskTwo.class));
            }
        });
        task3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TaskThree.class));

            }
        });
        task4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TaskFour.class));
            }
        });
        task5View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TaskFive.class));
            }
        });
        task6View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TaskSix.class));
            }
        });

        return rootView;
    }

    /**
     * Only defers to the base class; nothing in the screen is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Only defers to the base class; the AdView added in onCreateView is not paused or destroyed
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
