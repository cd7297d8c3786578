/*
 * Shows the agent details stored in AgentPrefs and offers a button that leads to the
 * change-password flow. bindViews finds each view and fills it straight from AgentPrefs, so the
 * text reflects what is stored when the view is created and is not refreshed later. The button
 * starts DummyActivity with activity type 7 and finishes the current activity.
 */
package app.collection.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.AgentPrefs;

import com.selbera.dpcollection.DummyActivity;
import com.selbera.dpcollection.R;

public class ProfileFragment extends Fragment {


    public Button changePasswordButton;

    public TextView nameView, contactView, branchView, regionView, agentIdView, agentCanView,
            branchNamesView, headendIdsView;


    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the host call the options-menu methods here; both only defer to Fragment's
        // defaults.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Must run before the listener is set, because it assigns changePasswordButton.
        bindViews(view);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DummyActivity.class);
                intent.putExtra("activity_type", 7);
                startActivity(intent);
                // Finishing the host removes it, so Back from the next screen does not return to
                // this profile screen.
                getActivity().finish();
            }
        });
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Looks up every view first and then fills the text views, since each setText needs its view
     * already found. The text is set once each time the view is created.
     */
    public void bindViews(View view) {
        changePasswordButton = (Button) view.findViewById(R.id.btChangePasswd);
        nameView = (TextView) view.findViewById(R.id.tvName);
        contactView = (TextView) view.findViewById(R.id.tvContactNo);
        branchView = (TextView) view.findViewById(R.id.tvBranch);
        regionView = (TextView) view.findViewById(R.id.tvRegion);
        agentIdView = (TextView) view.findViewById(R.id.tvAgentId);
        agentCanView = (TextView) view.findViewById(R.id.tvAgentCan);
        headendIdsView = (TextView) view.findViewById(R.id.tvHeadendIds);
        branchNamesView = (TextView) view.findViewById(R.id.tvBranchNames);

        nameView.setText(AgentPrefs.getAgentName());
        contactView.setText(AgentPrefs.getContactNo());
        branchView.setText(AgentPrefs.getBranchName());
        regionView.setText(AgentPrefs.getRegion());
        agentIdView.setText(AgentPrefs.getAgentId());
        agentCanView.setText(AgentPrefs.getAgentCan());
        branchNamesView.setText(AgentPrefs.getBranchNames());
        headendIdsView.setText(AgentPrefs.getHeadendIds());

    }
}
